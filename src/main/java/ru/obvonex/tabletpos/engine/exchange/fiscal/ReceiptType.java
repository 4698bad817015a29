/*
 * Receipt kinds with fixed numeric codes read through getCode; TypeMapper.toReceiptType picks one
 * per document type and sends both RETURN and WRITE_OFF to OUTCOME.
 */
package ru.obvonex.tabletpos.engine.exchange.fiscal;

public enum ReceiptType {
    SELL             (0),
    PAYBACK          (1),
    CASH_INCOME      (4),
    CASH_OUTCOME     (5),
    OPEN_SESSION     (8),
    FPRINT_OPERATION (9),
    CLOSE_SESSION    (10),
    INCOME           (14),
    OUTCOME          (15),
    INVENTORY        (16),
    REVALUATION      (17),
    OPEN_TARE        (18);


    private int code;

    private ReceiptType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
