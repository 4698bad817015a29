/*
 * Maps open-session transactions between SQLite rows and OpenSessionTransaction objects. The
 * subtype table TRANSACTIONS_OPEN_SESSION holds nothing but the ID that links it to TRANSACTIONS.
 * Reads use selectQuery, and mapRow hands each cursor row to readRow. Writes go through
 * toContentValues, which casts the entity and calls buildValues.
 */
package ru.obvonex.tabletpos.engine.transactions;

import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import android.content.ContentValues;
import android.database.Cursor;

import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.database.documents.DocumentTable;
import ru.obvonex.tabletpos.engine.db.dao.UserDao;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.transaction.OpenSessionTransaction;

public class OpenSessionMapper extends AbstractTransactionMapper {
    public static final String columns = TransactionTable.allColumns + ", "
            + QueryBuilder.aliasColumn("ID", "TRANSACTIONS_OPEN_SESSION")
            ;
    /**
     * Only transactions with both a document and an open-session row come back, because those
     * joins are INNER. The three USERS joins are LEFT and each has its own alias, so a missing
     * opener, closer or transaction user leaves NULL columns instead of dropping the row.
     */
    public static final String selectQuery = "select " + columns
            + " from TRANSACTIONS INNER JOIN DOCUMENTS ON TRANSACTIONS.DOCUMENT_ID = DOCUMENTS.ID LEFT JOIN USERS AS DOCUMENTS_OPEN_USERS ON DOCUMENTS.OPEN_USER_CODE = DOCUMENTS_OPEN_USERS.CODE LEFT JOIN USERS AS DOCUMENTS_CLOSE_USERS ON DOCUMENTS.CLOSE_USER_CODE = DOCUMENTS_CLOSE_USERS.CODE LEFT JOIN USERS AS TRANSACTIONS_USERS ON TRANSACTIONS.USER_CODE = TRANSACTIONS_USERS.CODE INNER JOIN TRANSACTIONS_OPEN_SESSION ON TRANSACTIONS_OPEN_SESSION.ID = TRANSACTIONS.ID";

    @Override
    public Object mapRow(Cursor cursor, boolean isCommodityColumns, String alias) {
        return readRow(cursor, isCommodityColumns, alias);
    }

    @Override
    protected ContentValues toContentValues(IdentifiedEntity entity) {
        return buildValues((OpenSessionTransaction) entity);
    }

    public OpenSessionMapper(TransactionManager parent, DocumentTable document, UserDao userDao) {
        super(parent, document, userDao);
    }

    @Override
    public String selectSql(boolean isCommodityColumns) {
        return selectQuery;
    }

    protected ContentValues buildValues(OpenSessionTransaction entity) {
        final ContentValues values = new ContentValues();

        // Without an ID on the entity nothing is put, so the returned values are empty.
        if (entity.getId() != null)
            values.put("ID", entity.getId());

        return values;
    }

    public OpenSessionTransaction readRow(Cursor cursor, boolean isCommodityColumns, String tableAlias) {
        // A null or empty alias falls back to the table's own name. getColumnIndexOrThrow throws
        // if the prefixed ID column is absent, so the alias must match how the query named its
        // columns.
        final String table = tableAlias == null || tableAlias.isEmpty() ? "TRANSACTIONS_OPEN_SESSION" : tableAlias;
        final int columnId = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", table));

        // A NULL ID yields null rather than an object, so callers must handle null.
        return cursor.isNull(columnId) ? null :
                new OpenSessionTransaction(
                        cursor.getLong(columnId)
                );
    }

    @Override
    public String getTableName() {
        return "TRANSACTIONS_OPEN_SESSION";
    }
}
