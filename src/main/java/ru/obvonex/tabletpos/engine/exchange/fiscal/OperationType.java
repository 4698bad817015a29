/*
 * Operation kinds, each with a fixed numeric code read through getCode; TypeMapper.toOperationType
 * picks one for each document type it handles.
 */
package ru.obvonex.tabletpos.engine.exchange.fiscal;

public enum OperationType {
    SELL             (1),
    PAYBACK          (2),
    CASH_INCOME      (3),
    CASH_OUTCOME     (4),
    OPEN_SESSION     (5),
    FPRINT_OPERATION (6),
    CLOSE_SESSION    (7),
    INVENTORY        (8),
    ACCEPT           (9),
    RETURN           (10),
    WRITE_OFF        (11),
    REVALUATION      (12),
    OPEN_TARE        (13);


    private int code;

    private OperationType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
