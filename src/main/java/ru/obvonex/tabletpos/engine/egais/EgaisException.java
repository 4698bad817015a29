package ru.obvonex.tabletpos.engine.egais;

/**
 * Ошибка при работе с подсистемой электронных накладных по алкогольной продукции (ЕГАИС).
 */
public class EgaisException extends Exception {

    /**
     * @param message
     *         Сообщение об ошибке
     */
    public EgaisException(String message) {
        super(message);
    }

    /**
     * @param message
     *         Сообщение об ошибке
     * @param cause
     *         Причина ошибки
     */
    public EgaisException(String message, Throwable cause) {
        // Keeps the cause so the underlying failure stays visible in the stack trace.
        super(message, cause);
    }
}
