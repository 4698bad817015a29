/*
 * Sending contract used by ReceiptEventService, which treats a null or unsuccessful Response as a
 * failed send.
 */
package ru.obvonex.tabletpos.engine.integration.evotor;

import retrofit2.Response;

public interface ReceiptSender {

    Response<Object> send(Receipt receipt);
}
