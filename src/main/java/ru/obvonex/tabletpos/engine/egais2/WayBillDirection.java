/*
 * Four directions of a waybill: an invoice or a return, each either to or from this party.
 */
package ru.obvonex.tabletpos.engine.egais2;

public enum WayBillDirection {

    INVOICE_FROM_ME,
    RETURN_TO_ME,
    INVOICE_TO_ME,
    RETURN_FROM_ME
}
