package ru.obvonex.tabletpos.engine.data;

/**
 * A transaction on the engine's database: begin, mark successful, end (an end without the mark
 * rolls back).
 */
public interface DatabaseSession {
    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();
}
