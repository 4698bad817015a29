/*
 * Sends a Receipt synchronously through ReceiptApi and returns the Retrofit Response, or null when
 * an IOException occurs.
 */
package ru.obvonex.tabletpos.engine.integration.evotor;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class RetrofitReceiptSender implements ReceiptSender {

    private final ReceiptApi api;

    public RetrofitReceiptSender(ReceiptApi api) {
        this.api = api;
    }

    @Override
    public Response<Object> send(Receipt receipt) {
        Response<Object> response = null;
        Call<Object> call = api.postReceipt(receipt);

        try {
            // execute blocks the calling thread; a non-2xx status still returns a Response rather
            // than throwing.
            response = call.execute();
        } catch (IOException exception) {
            // a network failure is reported as a null response
        }

        return response;
    }
}
