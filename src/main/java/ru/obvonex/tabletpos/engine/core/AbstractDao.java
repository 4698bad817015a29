/*
 * Gives entity DAOs shared reads and writes over one SQLite table keyed by an ID column, with an
 * optional CODE column for lookups. Subclasses supply the table name and the entity-to-column
 * mapping. Reads go through query, which builds on selectSql and on the ID and CODE conditions and
 * bind arguments from getWhereColumns and getSelectColumns. Each write runs in a nested
 * transaction from the shared TransactionManager and calls overridable hooks around the SQL
 * change. A hook that throws, or returns false, leaves the change unmarked. Failures are printed
 * and sent to Crashlytics, and callers get false instead of an exception.
 */
package ru.obvonex.tabletpos.engine.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;

import java.util.LinkedList;
import java.util.List;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.EntityDao;
import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

public abstract class AbstractDao<T extends IdentifiedEntity>
        extends BaseQuery<T>
        implements EntityDao<T> {

    /**
     * Gates findByCode: while false it returns null without querying. Subclasses that search by
     * CODE set it in their constructor.
     */
    protected boolean searchEnabled;

    public AbstractDao(TransactionManager connection) {
        super(connection);
    }

    @Override
    public T findById(Long id, boolean isCurrentLocation) {
        T result = null;
        // A null id returns null without touching the database.
        if (id != null) {
            Cursor2<T> cursor2 = null;
            try {
                QueryArgs args = new QueryArgs();
                args.primary = ValueFactory.wrapValue(id);
                cursor2 = query(args, isCurrentLocation);
                // Zero rows and more than one row both give null, so a result counts only when it
                // is unique.
                if (cursor2.getCount() == 1) {
                    result = cursor2.getItemAt(0);
                }
            } finally {
                // The cursor is closed even when mapping throws; query may throw before assigning
                // it, hence the null check.
                if (cursor2 != null) {
                    cursor2.close();
                }
            }
        }
        return result;
    }

    @Override
    public T findByCode(String code, boolean isCurrentLocation) {
        T result = null;
        if (searchEnabled) {
            Cursor2<T> cursor2 = null;
            try {
                QueryArgs args = new QueryArgs();
                // The cast binds the call to the wrapValue overload taking an Object; the value
                // goes into secondary, which getWhereColumns turns into a condition on the table's
                // CODE column.
                args.secondary = ValueFactory.wrapValue((Object) code);
                cursor2 = query(args, isCurrentLocation);
                if (cursor2.getCount() == 1) {
                    result = cursor2.getItemAt(0);
                }
            } finally {
                if (cursor2 != null) {
                    cursor2.close();
                }
            }
        }
        return result;
    }

    @Override
    public Cursor2<T> query(QueryArgs queryArgs, boolean isCurrentLocation, Value... orders) {
        // Passes null as the limit, so no row limit is requested.
        return query(queryArgs, isCurrentLocation, null, orders);
    }

    @Override
    public Cursor2<T> query(QueryArgs queryArgs, boolean isCurrentLocation, Long limit, Value... orders) {
        // The base statement comes from selectSql, which subclasses may override.
        String sql = selectSql(isCurrentLocation);
        return query(sql, queryArgs, isCurrentLocation, null, limit, orders);
    }

    @Override
    public Cursor2<T> query(boolean isCurrentLocation, Value... orders) {
        // Null criteria give no ID or CODE filter, because getWhereColumns and getSelectColumns
        // return empty lists for them.
        return query(null, isCurrentLocation, orders);
    }

    @Override
    public boolean insert(T entity) {
        boolean result = false;
        // Begun before the try, so the endNestedTransaction in finally always pairs with it.
        connection.beginNestedTransaction();
        try {
            // Success is marked only when insertRow returns true; otherwise the nested transaction
            // ends unmarked and, with no outer transaction open, is rolled back.
            if (insertRow(entity)) {
                connection.markNestedSuccessful();
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            connection.endNestedTransaction();
        }
        return result;
    }

    /**
     * Writes one row with no transaction of its own, so insert and insertAll wrap it. Returns
     * false when toContentValues gives null, SQLite rejects the row, afterInsert returns false, or
     * anything throws.
     */
    protected boolean insertRow(T entity) {
        boolean result = false;
        try {
            SQLiteDatabase db = connection.getWritableDatabase();
            ContentValues values = toContentValues(entity);
            if (values != null) {
                long id = db.insert(getTableName(), null, values);
                // SQLiteDatabase.insert returns -1 on failure and the new row ID otherwise.
                if (id != -1) {
                    // The new ID is set on the entity before afterInsert, so the hook already sees
                    // it.
                    entity.setId(id);
                    if (afterInsert(db, values, entity)) {
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return result;
    }

    @Override
    public boolean insertAll(List<T> collection) {
        boolean result = false;

        connection.beginNestedTransaction();
        try {
            for (T entity : collection) {
                if (!insertRow(entity)) {
                    // The first failed row returns at once, and finally ends the nested
                    // transaction unmarked. Rows inserted earlier in this call are then rolled
                    // back, unless an outer transaction is open, in which case they stay in it.
                    return false;
                }
            }
            connection.markNestedSuccessful();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            connection.endNestedTransaction();
        }

        return result;
    }

    @Override
    public boolean update(T entity) {
        // Without an ID there is no row to match, so no transaction is opened.
        if (entity == null || entity.getId() == null) {
            return false;
        }
        boolean result = false;

        connection.beginNestedTransaction();
        try {
            SQLiteDatabase db = connection.getWritableDatabase();
            ContentValues values = toContentValues(entity);
            if (values != null) {
                // The returned value is the number of rows changed, not an ID; 0 means no row had
                // this ID and the update fails.
                long id = db.update(getTableName(), values, "ID = ?", new String[]{Long.toString(entity.getId())});
                if (id > 0) {
                    if (afterUpdate(db, values, entity)) {
                        connection.markNestedSuccessful();
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            connection.endNestedTransaction();
        }
        return result;
    }

    @Override
    public boolean deleteById(Long id) {
        boolean result = false;

        connection.beginNestedTransaction();
        try {
            SQLiteDatabase db = connection.getWritableDatabase();
            // beforeDelete runs while the row still exists and afterDelete once it is gone. An
            // exception from either is caught and gives false, as does a null id, which fails to
            // unbox in Long.toString.
            beforeDelete(db, id);
            db.delete(getTableName(), "ID = ?", new String[]{Long.toString(id)});
            afterDelete(db, id);
            connection.markNestedSuccessful();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            connection.endNestedTransaction();
        }

        return result;
    }

    @Override
    public boolean deleteRange(Long minId, Long maxId) {
        boolean result = false;

        connection.beginNestedTransaction();
        try {
            SQLiteDatabase db = connection.getWritableDatabase();
            // Hooks run for each ID in the inclusive range whether or not a row exists: minId 3
            // and maxId 5 call beforeDelete with 3, 4 and 5. When minId is above maxId no hook
            // runs and the BETWEEN matches nothing.
            for (Long id = minId; id <= maxId; id++) {
                beforeDelete(db, id);
            }
            // BETWEEN includes both bounds, matching the two loops.
            db.delete(getTableName(), "ID BETWEEN ? AND ?", new String[]{Long.toString(minId), Long.toString(maxId)});
            for (Long id = minId; id <= maxId; id++) {
                afterDelete(db, id);
            }
            connection.markNestedSuccessful();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            connection.endNestedTransaction();
        }

        return result;
    }

    @Override
    public boolean deleteAll() {
        connection.beginNestedTransaction();
        try {
            SQLiteDatabase db = connection.getWritableDatabase();
            // A null where clause deletes every row of the table.
            db.delete(getTableName(), null, null);
            afterDeleteAll(db);
            connection.markNestedSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            connection.endNestedTransaction();
        }
        return false;
    }

    /**
     * Deletes the rows whose ID the given select returns. Returns true only when it does not throw.
     */
    public boolean deleteByIds(String idSelect, String... args) {
        connection.beginNestedTransaction();
        try {
            // idSelect is placed into the SQL as text, so any ? placeholders in it are filled from
            // args in order.
            connection.getWritableDatabase().delete(getTableName(), "ID IN (" + idSelect + ")", args);
            connection.markNestedSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            connection.endNestedTransaction();
        }
        return false;
    }

    /**
     * Returns the largest CODE taken as a number, plus one. Codes compare numerically: codes '9'
     * and '12' give a maximum of 12 and a result of '13'.
     */
    public String getNextCode() {
        Cursor cursor = null;
        SQLiteDatabase db = connection.getReadableDatabase();
        try {
            cursor = db.rawQuery("select MAX( CAST (CODE AS BIGINT) ) from " + getTableName(), null);
            if (cursor.getCount() == 0) {
                return "1";
            }
            cursor.moveToFirst();
            return Long.toString(cursor.getLong(0) + 1);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public abstract String getTableName();

    /**
     * Ignores isCurrentLocation; subclasses override it when their base statement must differ.
     */
    public String selectSql(boolean isCurrentLocation) {
        return "select * from " + getTableName();
    }

    protected abstract ContentValues toContentValues(T entity);

    @Override
    public List<String> getSelectColumns(QueryBase baseCriteria) {
        // Collects bind arguments in the same order getWhereColumns emits conditions, ID first and
        // CODE second, so each value lines up with its placeholder. Criteria that are not
        // QueryArgs give an empty list.
        LinkedList<String> args = new LinkedList<String>();
        if (baseCriteria != null && baseCriteria instanceof QueryArgs) {
            QueryArgs queryArgs = (QueryArgs) baseCriteria;
            QueryBuilder.collectArguments(args, queryArgs.primary);
            QueryBuilder.collectArguments(args, queryArgs.secondary);
        }
        return args;
    }

    @Override
    public List<String> getWhereColumns(QueryBase baseCriteria) {
        List<String> criteria = new LinkedList<String>();
        if (baseCriteria != null && baseCriteria instanceof QueryArgs) {
            QueryArgs queryArgs = (QueryArgs) baseCriteria;
            // A condition is added only when conditionToSql returns one, so an unset criterion
            // adds no clause. Column names carry the table name.
            String whereId = QueryBuilder.conditionToSql(getTableName() + ".ID", queryArgs.primary);
            if (whereId != null) {
                criteria.add(whereId);
            }
            String whereCode = QueryBuilder.conditionToSql(getTableName() + ".CODE", queryArgs.secondary);
            if (whereCode != null) {
                criteria.add(whereCode);
            }
        }
        return criteria;
    }

    /**
     * These hooks run inside the caller's nested transaction on the same database, and the
     * defaults do nothing and succeed. A false from afterInsert or afterUpdate fails the write,
     * and an exception from any hook fails the write it belongs to.
     */
    protected boolean afterInsert(SQLiteDatabase db, ContentValues values, T entity) throws Exception {
        return true;
    }

    protected boolean afterUpdate(SQLiteDatabase db, ContentValues values, T entity) throws Exception {
        return true;
    }

    protected void beforeDelete(SQLiteDatabase db, Long id) throws Exception {
    }

    protected void afterDelete(SQLiteDatabase db, Long id) throws Exception {
    }

    protected void afterDeleteAll(SQLiteDatabase db) throws Exception {
    }

    @Override
    public Value orderById(boolean ascending) {
        // Orders by the unqualified ID column.
        return new OrderExpression("ID", ascending);
    }
}
