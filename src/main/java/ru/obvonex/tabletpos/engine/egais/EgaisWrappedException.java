package ru.obvonex.tabletpos.engine.egais;

/**
 * Ошибка при работе с подсистемой электронных накладных по алкогольной продукции.
 */
public class EgaisWrappedException extends Exception {
    /**
     * Not a subclass of EgaisException, so catching one never catches the other.
     */
    public EgaisWrappedException() {
    }

    public EgaisWrappedException(Throwable cause) {
        super(cause);
    }
}
