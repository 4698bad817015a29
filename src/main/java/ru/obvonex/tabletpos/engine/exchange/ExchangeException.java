/*
 * Checked exception that carries only a message about a failed exchange step.
 */
package ru.obvonex.tabletpos.engine.exchange;

public class ExchangeException extends Exception {

    public ExchangeException(String s) {
        super(s);
    }
}
