/*
 * Coordinates SQLite transactions on one SQLiteOpenHelper for the DAOs. An outer transaction from
 * beginTransaction owns commit and rollback. Nested transactions begun by DAO writes join it while
 * it is open; otherwise they open, mark and end a transaction of their own. The database getters
 * hand out the outer transaction's database first, then the last nested one, so DAO statements run
 * on the connection that holds the transaction. Each real end of a transaction calls up on the
 * listener.
 */
package ru.obvonex.tabletpos.engine.core;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TransactionManager {

    private SQLiteOpenHelper dbHelper;

    /**
     * Non-null exactly while an outer transaction is open.
     */
    private SQLiteDatabase transactionDb;

    private SQLiteDatabase nestedDb;

    TransactionManager(SQLiteOpenHelper dbHelper, MigrationStep listener) {
        this.dbHelper = dbHelper;
        this.listener = listener;
    }

    public void beginTransaction() {
        if (isInTransaction()) {
            // An unfinished outer transaction is rolled back before a new one starts
            rollbackTransaction();
        }
        transactionDb = dbHelper.getWritableDatabase();
        transactionDb.beginTransaction();
    }

    public void commitTransaction() {
        if (isInTransaction()) {
            transactionDb.setTransactionSuccessful();
            transactionDb.endTransaction();
            transactionDb = null;
            notifyEnded();
        }
    }

    public void rollbackTransaction() {
        if (isInTransaction()) {
            transactionDb.endTransaction();
            transactionDb = null;
            notifyEnded();
        }
    }

    private boolean isInTransaction() {
        return transactionDb != null;
    }

    // Inside an outer transaction the nested one reuses it and leaves commit and end to the outer one
    public void beginNestedTransaction() {
        if (isInTransaction()) {
            nestedDb = transactionDb;
        } else {
            nestedDb = dbHelper.getWritableDatabase();
            nestedDb.beginTransaction();
        }
    }

    public void markNestedSuccessful() {
        // Inside an outer transaction, success is left to commitTransaction, so a failed nested
        // write does not roll back the outer one.
        if (!isInTransaction()) {
            nestedDb.setTransactionSuccessful();
        }
    }

    public void endNestedTransaction() {
        if (!isInTransaction()) {
            nestedDb.endTransaction();
            notifyEnded();
        }
    }

    public SQLiteDatabase getWritableDatabase() {
        // nestedDb stays set after its transaction ends, so once a nested transaction has run, it
        // is returned whenever no outer one is open.
        return isInTransaction() ? transactionDb : (nestedDb != null ? nestedDb : dbHelper.getWritableDatabase());
    }

    public SQLiteDatabase getReadableDatabase() {
        return isInTransaction() ? transactionDb : (nestedDb != null ? nestedDb : dbHelper.getReadableDatabase());
    }

    private MigrationStep listener;

    public void notifyCommitted() {
        if (listener != null) {
            listener.down();
        }
    }

    private void notifyEnded() {
        if (listener != null) {
            listener.up();
        }
    }
}
