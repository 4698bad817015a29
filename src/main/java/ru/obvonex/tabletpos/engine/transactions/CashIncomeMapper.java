/*
 * Converts between CashIncomeTransaction objects and rows of TRANSACTIONS_CASH_INCOME. Reads go
 * through SELECT_QUERY, which joins the shared TRANSACTIONS, DOCUMENTS and USERS columns with the
 * income row, and readRecord then turns a cursor row into a transaction. Writes go through
 * toContentValues, which fills only the ID column and the scaled SUMM column.
 */
package ru.obvonex.tabletpos.engine.transactions;

import android.content.ContentValues;
import android.database.Cursor;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.transaction.CashIncomeTransaction;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.database.documents.DocumentTable;
import ru.obvonex.tabletpos.engine.db.dao.UserDao;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;

public class CashIncomeMapper extends AbstractTransactionMapper {

    /**
     * Shared transaction columns come first, then the income table's own ID and SUMM. These are
     * aliased under the same table name that readRecord uses as its default alias.
     */
    public static final String COLUMNS =
            TransactionTable.allColumns + ", " +
                    QueryBuilder.aliasColumn("ID", "TRANSACTIONS_CASH_INCOME") + ", " +
                    QueryBuilder.aliasColumn("SUMM", "TRANSACTIONS_CASH_INCOME");

    @Override
    public Object mapRow(Cursor cursor, boolean addAllFields, String alias) {
        return readRecord(cursor, addAllFields, alias);
    }
    @Override
    protected ContentValues toContentValues(IdentifiedEntity entry) {
        // An entry of any other type fails the cast with a ClassCastException.
        return toContentValues((CashIncomeTransaction) entry);
    }
    public CashIncomeMapper(TransactionManager mapperFactory, DocumentTable documentMapper, UserDao formatter) {
        super(mapperFactory, documentMapper, formatter);
    }

    /**
     * The inner joins drop a transaction that has no document or no income row. The three USERS
     * joins are left joins under separate aliases, so a missing open, close or transaction user
     * still keeps the row.
     */
    public static final String SELECT_QUERY = "select " + COLUMNS +
            " from TRANSACTIONS" +
            " INNER JOIN DOCUMENTS ON TRANSACTIONS.DOCUMENT_ID = DOCUMENTS.ID" +
            " LEFT JOIN USERS AS DOCUMENTS_OPEN_USERS ON DOCUMENTS.OPEN_USER_CODE = DOCUMENTS_OPEN_USERS.CODE" +
            " LEFT JOIN USERS AS DOCUMENTS_CLOSE_USERS ON DOCUMENTS.CLOSE_USER_CODE = DOCUMENTS_CLOSE_USERS.CODE" +
            " LEFT JOIN USERS AS TRANSACTIONS_USERS ON TRANSACTIONS.USER_CODE = TRANSACTIONS_USERS.CODE" +
            " INNER JOIN TRANSACTIONS_CASH_INCOME ON TRANSACTIONS_CASH_INCOME.ID = TRANSACTIONS.ID";

    @Override
    public String selectSql(boolean forUpdate) {
        // forUpdate does not change the query.
        return SELECT_QUERY;
    }

    protected ContentValues toContentValues(CashIncomeTransaction entry) {
        ContentValues values = new ContentValues();

        // ID is written only when it is set, so a new entry leaves the column out rather than
        // storing null.
        if(entry.getId() != null) {
            values.put("ID", entry.getId());
        }
        // The amount is stored as a long scaled by TOTAL_SCALE_2B. With TOTAL_SCALE_2B = 100, an amount of 12.34
        // would be stored as 1234.
        values.put("SUMM", SqlHelper.multiplyAsLong(entry.getAmount(), TOTAL_SCALE_2B));
        return values;
    }

    public CashIncomeTransaction readRecord(Cursor cursor, boolean addAllFields, String alias) {
        if(alias == null || alias.isEmpty()) {
            alias = "TRANSACTIONS_CASH_INCOME";
        }
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks either
        // prefixed column.
        int cursor_id = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", alias));
        int cursor_summ = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("SUMM", alias));

        CashIncomeTransaction object = null;
        // A null income ID yields null instead of a transaction. Otherwise SUMM is divided back by
        // TOTAL_SCALE_2B, which undoes the scaling done in toContentValues.
        if(!cursor.isNull(cursor_id)){
            object = new CashIncomeTransaction(
                    cursor.getLong(cursor_id),
                    SqlHelper.divideAsDecimal(cursor.getLong(cursor_summ), TOTAL_SCALE_2B));
        }
        return object;
    }

    @Override
    public String getTableName() {
        return "TRANSACTIONS_CASH_INCOME";
    }
}
