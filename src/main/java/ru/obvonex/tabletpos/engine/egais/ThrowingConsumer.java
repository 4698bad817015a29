package ru.obvonex.tabletpos.engine.egais;

/**
 * Like a consumer, but process may throw the checked EgaisException.
 */
public interface ThrowingConsumer<T> {

    /**
     * Performs this operation on the given argument.
     *
     * @param r the input argument
     */
    void process(T r) throws EgaisException;
}
