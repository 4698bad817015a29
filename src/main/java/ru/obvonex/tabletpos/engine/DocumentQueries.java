/*
 * Gives other engine code read access to transactions of one operation type, going through the
 * engine's operation service while Locks.primaryLock is held. Each method unlocks in a finally
 * block, so an exception from the service still releases the lock.
 */
package ru.obvonex.tabletpos.engine;

import ru.obvonex.tabletpos.Locks;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.operation.OperationBase;
import ru.obvonex.tabletpos.engine.operation.OperationService;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.transaction.Transaction;

public class DocumentQueries {
    /**
     * The cursor is returned after the lock is released, so the caller must close it. Rows come in
     * the order given by op.orderById(true).
     */
    public static Cursor2<Transaction> loadDocuments(OperationBase type) {
        Locks.primaryLock.lock();
        try {
            OperationService op = EngineProvider.getEngine().getOperationService();
            return op.query(type, false, new Value[]{op.orderById(true)});
        } finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Returns the service's getMaxId result for the type unchanged; the lock covers only the
     * lookup.
     */
    public static Long findMaxTransactionId(OperationBase type) {
        Locks.primaryLock.lock();
        try {
            return EngineProvider.getEngine().getOperationService().getMaxId(type);
        } finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Counterpart of findMaxTransactionId, returning getMinId for the same type under the same
     * lock.
     */
    public static Long findMinTransactionId(OperationBase type) {
        Locks.primaryLock.lock();
        try {
            return EngineProvider.getEngine().getOperationService().getMinId(type);
        } finally {
            Locks.primaryLock.unlock();
        }
    }
}
