/*
 * Implements DatabaseSession by forwarding each transaction call to the DaoProvider taken from
 * EngineProvider when the handle is constructed.
 */
package ru.obvonex.tabletpos.engine.data;

public class EngineHandle implements DatabaseSession {
    private final DaoProvider engine;

    public EngineHandle() {
        // Every handle holds the same instance, because EngineProvider returns one static object.
        engine = EngineProvider.getEngine();
    }

    @Override
    public void beginTransaction() {
        engine.beginTransaction();
    }

    @Override
    public void endTransaction() {
        engine.endTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        engine.setTransactionSuccessful();
    }
}
