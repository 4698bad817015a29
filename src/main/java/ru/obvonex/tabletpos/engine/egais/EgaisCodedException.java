package ru.obvonex.tabletpos.engine.egais;

/**
 * Ошибка при работе с подсистемой электронных накладных по алкогольной продукции (ЕГАИС).
 * Передаёт код ошибки.
 */
public final class EgaisCodedException extends EgaisException {

    private final long errorCode;

    public EgaisCodedException(String message, long errorCode) {
        super(message);

        this.errorCode = errorCode;
    }

    /**
     * Callers can branch on this numeric code instead of parsing the message.
     */
    public final long getErrorCode() {
        return errorCode;
    }
}
