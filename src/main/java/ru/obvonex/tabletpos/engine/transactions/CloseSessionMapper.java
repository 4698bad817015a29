/*
 * Converts between CloseSessionTransaction objects and rows of TRANSACTIONS_CLOSE_SESSION, each of
 * which holds two scaled money amounts. SELECT_QUERY fetches the shared transaction, document and
 * user columns plus the session row. readRecord turns a cursor row into a transaction, and
 * toContentValues builds the values written for one.
 */
package ru.obvonex.tabletpos.engine.transactions;

import android.content.ContentValues;
import android.database.Cursor;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.transaction.CloseSessionTransaction;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.database.documents.DocumentTable;
import ru.obvonex.tabletpos.engine.db.dao.UserDao;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;

public class CloseSessionMapper extends AbstractTransactionMapper {

    /**
     * Aliases ID, PROCEEDS and TOTAL under TRANSACTIONS_CLOSE_SESSION. This is the same name
     * readRecord falls back to when no alias is given, so its lookups match these columns.
     */
    public static final String COLUMNS =
            TransactionTable.allColumns + ", " +
                    QueryBuilder.aliasColumn("ID", "TRANSACTIONS_CLOSE_SESSION") + ", " +
                    QueryBuilder.aliasColumn("PROCEEDS", "TRANSACTIONS_CLOSE_SESSION") + ", " +
                    QueryBuilder.aliasColumn("TOTAL", "TRANSACTIONS_CLOSE_SESSION");

    @Override
    public Object mapRow(Cursor cursor, boolean addAllFields, String alias) {
        // Passes the alias straight to readRecord; a null or empty alias selects the default.
        return readRecord(cursor, addAllFields, alias);
    }
    @Override
    protected ContentValues toContentValues(IdentifiedEntity entry) {
        // The cast throws ClassCastException for any entry that is not a CloseSessionTransaction.
        return toContentValues((CloseSessionTransaction) entry);
    }
    public CloseSessionMapper(TransactionManager mapperFactory, DocumentTable documentMapper, UserDao formatter) {
        super(mapperFactory, documentMapper, formatter);
    }

    /**
     * The inner join on TRANSACTIONS_CLOSE_SESSION keeps only transactions that have a session
     * row, and the inner join on DOCUMENTS keeps only those with a document. A missing user leaves
     * that user's columns null.
     */
    public static final String SELECT_QUERY = "select " + COLUMNS +
            " from TRANSACTIONS" +
            " INNER JOIN DOCUMENTS ON TRANSACTIONS.DOCUMENT_ID = DOCUMENTS.ID" +
            " LEFT JOIN USERS AS DOCUMENTS_OPEN_USERS ON DOCUMENTS.OPEN_USER_CODE = DOCUMENTS_OPEN_USERS.CODE" +
            " LEFT JOIN USERS AS DOCUMENTS_CLOSE_USERS ON DOCUMENTS.CLOSE_USER_CODE = DOCUMENTS_CLOSE_USERS.CODE" +
            " LEFT JOIN USERS AS TRANSACTIONS_USERS ON TRANSACTIONS.USER_CODE = TRANSACTIONS_USERS.CODE" +
            " INNER JOIN TRANSACTIONS_CLOSE_SESSION ON TRANSACTIONS_CLOSE_SESSION.ID = TRANSACTIONS.ID";

    @Override
    public String selectSql(boolean forUpdate) {
        // forUpdate is ignored, and the same query is returned.
        return SELECT_QUERY;
    }

    protected ContentValues toContentValues(CloseSessionTransaction entry) {
        ContentValues values = new ContentValues();

        // ID is included only when it is already set.
        if(entry.getId() != null) {
            values.put("ID", entry.getId());
        }
        // getCash maps to PROCEEDS and getCashless maps to TOTAL. Both are scaled to longs by
        // TOTAL_SCALE_2B.
        values.put("PROCEEDS", SqlHelper.multiplyAsLong(entry.getCash(), TOTAL_SCALE_2B));
        values.put("TOTAL", SqlHelper.multiplyAsLong(entry.getCashless(), TOTAL_SCALE_2B));
        return values;
    }

    public CloseSessionTransaction readRecord(Cursor cursor, boolean addAllFields, String alias) {
        if(alias == null || alias.isEmpty()) {
            alias = "TRANSACTIONS_CLOSE_SESSION";
        }
        // Each prefixed column must be in the cursor; otherwise getColumnIndexOrThrow throws
        // IllegalArgumentException.
        int cursor_id = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", alias));
        int cursor_proceeds = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("PROCEEDS", alias));
        int cursor_total = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TOTAL", alias));

        CloseSessionTransaction object = null;
        // A null ID yields null. PROCEEDS and TOTAL are passed to the constructor in that order
        // and divided back by TOTAL_SCALE_2B.
        if(!cursor.isNull(cursor_id)){
            object = new CloseSessionTransaction(
                    cursor.getLong(cursor_id),
                    SqlHelper.divideAsDecimal(cursor.getLong(cursor_proceeds), TOTAL_SCALE_2B),
                    SqlHelper.divideAsDecimal(cursor.getLong(cursor_total), TOTAL_SCALE_2B));
        }
        return object;
    }

    @Override
    public String getTableName() {
        // Returns the session table's name, which is also the default alias in readRecord.
        return "TRANSACTIONS_CLOSE_SESSION";
    }
}
