/*
 * Maps revaluation transactions between RevaluationTransaction objects and the
 * TRANSACTIONS_REVALUATION table, on top of AbstractTransactionMapper. buildValues turns the
 * transaction's currency and three rates into a commodity code and three prices stored as scaled
 * longs. readRevaluation reverses that for rows of selectQuery or of another query with the same
 * prefixed columns, and returns null when the row has no revaluation ID.
 */
package ru.obvonex.tabletpos.engine.transactions;

import android.content.ContentValues;
import android.database.Cursor;

import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.database.documents.DocumentTable;
import ru.obvonex.tabletpos.engine.db.dao.UserDao;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.transaction.RevaluationTransaction;

public class RevaluationTable extends AbstractTransactionMapper{

    public RevaluationTable(TransactionManager context,
                            DocumentTable documentTable,
                            UserDao userDao) {

        super(context, documentTable, userDao);
    }

    /**
     * Only the shared transaction columns and the five revaluation columns are selected;
     * readRevaluation finds the latter under the TRANSACTIONS_REVALUATION prefix.
     */
    public static final String columnList = TransactionTable.allColumns + ", "
            + QueryBuilder.aliasColumn("ID", "TRANSACTIONS_REVALUATION") + ", "
            + QueryBuilder.aliasColumn("COMMODITY_CODE", "TRANSACTIONS_REVALUATION") + ", "
            + QueryBuilder.aliasColumn("OLD_PRICE", "TRANSACTIONS_REVALUATION") + ", "
            + QueryBuilder.aliasColumn("ACCEPT_PRICE", "TRANSACTIONS_REVALUATION") + ", "
            + QueryBuilder.aliasColumn("NEW_PRICE", "TRANSACTIONS_REVALUATION");

    /**
     * The INNER JOIN on TRANSACTIONS_REVALUATION keeps only transactions that have a revaluation
     * row, and the LEFT JOINs keep a row even when no user or commodity matches.
     */
    public static final String selectQuery = "select "
            + columnList
            + " from"
            + " TRANSACTIONS"
            + " INNER JOIN DOCUMENTS ON TRANSACTIONS.DOCUMENT_ID = DOCUMENTS.ID"
            + " LEFT JOIN USERS AS DOCUMENTS_OPEN_USERS ON DOCUMENTS.OPEN_USER_CODE = DOCUMENTS_OPEN_USERS.CODE"
            + " LEFT JOIN USERS AS DOCUMENTS_CLOSE_USERS ON DOCUMENTS.CLOSE_USER_CODE = DOCUMENTS_CLOSE_USERS.CODE"
            + " LEFT JOIN USERS AS TRANSACTIONS_USERS ON TRANSACTIONS.USER_CODE = TRANSACTIONS_USERS.CODE"
            + " INNER JOIN TRANSACTIONS_REVALUATION ON TRANSACTIONS_REVALUATION.ID = TRANSACTIONS.ID"
            + " LEFT JOIN COMMODITY ON TRANSACTIONS_REVALUATION.COMMODITY_CODE = COMMODITY.CODE";

    @Override
    public String selectSql(boolean useWhereClause) {
        return selectQuery;
    }

    @Override
    protected ContentValues toContentValues(IdentifiedEntity transaction) {
        // Passing any other entity type fails here with ClassCastException.
        return buildValues((RevaluationTransaction) transaction);
    }

    protected ContentValues buildValues(final RevaluationTransaction transaction) {
        ContentValues values = new ContentValues();

        // A transaction without an id leaves the ID key out instead of writing NULL.
        if (transaction.getId() != null) {
            values.put("ID", transaction.getId());
        }
        // The currency value is stored in COMMODITY_CODE, and readRevaluation passes that column
        // back as the constructor's second argument.
        values.put("COMMODITY_CODE", transaction.getCurrency());
        // All three prices are scaled by TOTAL_SCALE_2B here and divided by it again in
        // readRevaluation. Both sides must use the same scale, or stored prices are misread.
        values.put("OLD_PRICE", SqlHelper.multiplyAsLong(transaction.getOldRate(), TOTAL_SCALE_2B));
        values.put("ACCEPT_PRICE", SqlHelper.multiplyAsLong(transaction.getNewRate(), TOTAL_SCALE_2B));
        values.put("NEW_PRICE", SqlHelper.multiplyAsLong(transaction.getDelta(), TOTAL_SCALE_2B));

        return values;
    }

    @Override
    public Object mapRow(Cursor cursor, boolean useAllColumns, String tablePrefix) {
        return readRevaluation(cursor, useAllColumns, tablePrefix);
    }

    // Returns null when the row has no revaluation part
    public RevaluationTransaction readRevaluation(Cursor cursor,
                                                  boolean skipEmpty , String tablePrefix) {

        // An empty or null prefix defaults to the table name used by the aliases in columnList.
        if(tablePrefix == null || tablePrefix.isEmpty()){
            tablePrefix = "TRANSACTIONS_REVALUATION";
        }

        // The indexes are looked up before the NULL check, so a cursor without these columns
        // throws even when the row has no revaluation part.
        int idIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", tablePrefix));
        int codeIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("COMMODITY_CODE", tablePrefix));
        int oldRateIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("OLD_PRICE", tablePrefix));
        int newRateIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ACCEPT_PRICE", tablePrefix));
        int deltaIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("NEW_PRICE", tablePrefix));

        if (cursor.isNull(idIndex)) {
            return null;
        } else {

            // The values go back in the order buildValues wrote them: OLD_PRICE to the old rate,
            // ACCEPT_PRICE to the new rate and NEW_PRICE to the delta, each divided by
            // TOTAL_SCALE_2B.
            return new RevaluationTransaction(cursor.getLong(idIndex),
                    cursor.getString(codeIndex),
                    SqlHelper.divideAsDecimal(cursor.getLong(oldRateIndex), TOTAL_SCALE_2B),
                    SqlHelper.divideAsDecimal(cursor.getLong(newRateIndex), TOTAL_SCALE_2B),
                    SqlHelper.divideAsDecimal(cursor.getLong(deltaIndex), TOTAL_SCALE_2B));
        }
    }

    @Override
    public String getTableName() {
        return "TRANSACTIONS_REVALUATION";
    }
}
