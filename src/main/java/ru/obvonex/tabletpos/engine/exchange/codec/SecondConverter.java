/*
 * Implements the converter contract by passing each input to SessionManager's hash maker.
 */
package ru.obvonex.tabletpos.engine.exchange.codec;

import ru.obvonex.tabletpos.engine.session.SessionManager;

public class SecondConverter implements Converter2 {
    @Override
    public String convert(String in) {
        return SessionManager.makeHash(in);
    }
}
