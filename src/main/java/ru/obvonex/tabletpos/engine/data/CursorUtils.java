/*
 * Runs EntityDao calls while holding the shared primaryLock and releases the lock in a finally
 * block, even when the DAO throws. The list and single-row helpers close the cursor they open
 * before unlocking, while queryCursor hands its open cursor to the caller. The write helpers turn
 * a false DAO result into a DatabaseException.
 */
package ru.obvonex.tabletpos.engine.data;

import java.util.List;

import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

import static ru.obvonex.tabletpos.Locks.primaryLock;

public final class CursorUtils {
    /**
     * Only the query call runs under the lock, so the cursor comes back open and unlocked, and the
     * caller must close it.
     */
    public static <T extends IdentifiedEntity> Cursor2<T> queryCursor(EntityDao<T> dao, QueryArgs args, boolean suppressError, Value... extra) {
        primaryLock.lock();

        try {
            return dao.query(args, suppressError, extra);
        } finally {
            primaryLock.unlock();
        }
    }

    /**
     * Holds the lock across query, copy and close, and the list is built before the cursor is
     * closed.
     */
    public static <T extends IdentifiedEntity> List<T> queryList(EntityDao<T> dao, QueryArgs args, boolean suppressError, Value... extra) {
        Cursor2<T> cursor = null;

        primaryLock.lock();
        try {
            cursor = dao.query(args, suppressError, extra);
            List<T> result = cursor.toList();
            return result;
        } finally {
            // The nested finally unlocks even if close throws. If query threw, cursor is still
            // null and close is skipped.
            try {
                if (cursor != null)
                    cursor.close();
            } finally {
                primaryLock.unlock();
            }
        }
    }

    // Returns the entity only when the query yields exactly one row.
    public static <T extends IdentifiedEntity> T queryFirst(EntityDao<T> dao, QueryArgs args, boolean suppressError) {
        Cursor2<T> cursor = null;
        T result = null;

        primaryLock.lock();
        try {
            cursor = dao.query(args, suppressError);
            // A count of 0 or of 2 or more leaves result null; for example, three matching rows
            // return null rather than the first one.
            if (cursor.getCount() == 1)
                result = cursor.getItemAt(0);

            return result;
        }
        finally {
            try {
                if (cursor != null)
                    cursor.close();
            } finally {
                primaryLock.unlock();
            }
        }
    }

    public static <T extends IdentifiedEntity> void updateOrThrow(EntityDao<T> dao, T entity) throws DatabaseException {
        primaryLock.lock();

        try {
            // A false from update becomes a DatabaseException whose message gives the entity's
            // class and id.
            if (!dao.update(entity))
                throw new DatabaseException(entity);
        } finally {
            primaryLock.unlock();
        }
    }

    public static <T extends IdentifiedEntity> void insertOrThrow(EntityDao<T> dao, T entity) throws DatabaseException {primaryLock.lock();
        try {
            // Throws when the DAO fails to insert the entity.
            if (!dao.insert(entity))
                throw new DatabaseException(entity);
        } finally {
            primaryLock.unlock();
        }
    }

    public static <T extends IdentifiedEntity> void deleteAllOrThrow(EntityDao<T> dao) throws DatabaseException {
        primaryLock.lock();
        try {
            // Failure here throws a DatabaseException without an entity, so its message is the
            // generic one.
            if (!dao.deleteAll())
                throw new DatabaseException();
        } finally {
            primaryLock.unlock();
        }
    }

    /**
     * The lock is held only for the lookup, and forUpdate goes to the DAO unchanged.
     */
    public static <T extends IdentifiedEntity> T findById(EntityDao<T> dao, Long id, boolean forUpdate) {
        primaryLock.lock();
        try {
            return dao.findById(id, forUpdate);
        } finally {
            primaryLock.unlock();
        }
    }
}
