/*
 * Holds one DaoProvider, an EngineImpl created during class initialization, and returns that same
 * instance from every getEngine call.
 */
package ru.obvonex.tabletpos.engine.data;

import ru.obvonex.tabletpos.engine.core.EngineImpl;

public final class EngineProvider {
    private static final DaoProvider instance;

    static {
        instance = new EngineImpl();
    }

    public static DaoProvider getEngine() {
        return instance;
    }
}
