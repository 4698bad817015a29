/*
 * Two outcomes, held as the result of a ReceiptDocument.
 */
package ru.obvonex.tabletpos.engine.egais2;

public enum ConfirmationResult {
    ACCEPTED,
    REJECTED
}
