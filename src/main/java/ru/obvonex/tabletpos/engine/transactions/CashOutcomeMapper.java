/*
 * Converts between CashOutcomeTransaction objects and rows of TRANSACTIONS_CASH_OUTCOME, which
 * carry an amount and a link to a payment category. SELECT_QUERY reads the shared transaction,
 * document and user columns together with the outcome row and its payment category. readRecord
 * builds the transaction from a cursor row, and toContentValues builds the values to write.
 */
package ru.obvonex.tabletpos.engine.transactions;

import android.content.ContentValues;
import android.database.Cursor;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.transaction.CashOutcomeTransaction;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.database.documents.DocumentTable;
import ru.obvonex.tabletpos.engine.storage.db.paymentcategory.PaymentCategoryDao;
import ru.obvonex.tabletpos.engine.db.dao.UserDao;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;

public class CashOutcomeMapper extends AbstractTransactionMapper {

    /**
     * PaymentCategoryDao.columns must be included, because SELECT_QUERY joins
     * PAYMENT_CATEGORIES.
     */
    public static final String COLUMNS =
            TransactionTable.allColumns + ", " +
                    QueryBuilder.aliasColumn("ID", "TRANSACTIONS_CASH_OUTCOME") + ", " +
                    QueryBuilder.aliasColumn("SUMM", "TRANSACTIONS_CASH_OUTCOME") + ", " +
                    QueryBuilder.aliasColumn("PAYMENT_CATEGORY_ID", "TRANSACTIONS_CASH_OUTCOME") + ", " +
                    PaymentCategoryDao.columns;

    @Override
    public Object mapRow(Cursor cursor, boolean addAllFields, String alias) {
        // Delegates to readRecord, so a row with a null outcome ID maps to null.
        return readRecord(cursor, addAllFields, alias);
    }
    @Override
    protected ContentValues toContentValues(IdentifiedEntity entry) {
        // Only CashOutcomeTransaction entries are accepted; any other type throws
        // ClassCastException at the cast.
        return toContentValues((CashOutcomeTransaction) entry);
    }
    public CashOutcomeMapper(TransactionManager mapperFactory, DocumentTable documentMapper, UserDao formatter) {
        super(mapperFactory, documentMapper, formatter);
    }

    /**
     * The joins to TRANSACTIONS_CASH_OUTCOME and PAYMENT_CATEGORIES are both inner joins. An
     * outcome whose PAYMENT_CATEGORY_ID is null or matches no category is therefore not returned.
     * The user joins are left joins and never drop a row.
     */
    public static final String SELECT_QUERY = "select " + COLUMNS +
            " from TRANSACTIONS" +
            " INNER JOIN DOCUMENTS ON TRANSACTIONS.DOCUMENT_ID = DOCUMENTS.ID" +
            " LEFT JOIN USERS AS DOCUMENTS_OPEN_USERS ON DOCUMENTS.OPEN_USER_CODE = DOCUMENTS_OPEN_USERS.CODE" +
            " LEFT JOIN USERS AS DOCUMENTS_CLOSE_USERS ON DOCUMENTS.CLOSE_USER_CODE = DOCUMENTS_CLOSE_USERS.CODE" +
            " LEFT JOIN USERS AS TRANSACTIONS_USERS ON TRANSACTIONS.USER_CODE = TRANSACTIONS_USERS.CODE" +
            " INNER JOIN TRANSACTIONS_CASH_OUTCOME ON TRANSACTIONS_CASH_OUTCOME.ID = TRANSACTIONS.ID" +
            " INNER JOIN PAYMENT_CATEGORIES ON TRANSACTIONS_CASH_OUTCOME.PAYMENT_CATEGORY_ID = PAYMENT_CATEGORIES.ID";

    @Override
    public String selectSql(boolean forUpdate) {
        // The query is the same whatever the value of forUpdate.
        String query = SELECT_QUERY;

        return query;
    }

    protected ContentValues toContentValues(CashOutcomeTransaction entry) {
        ContentValues values = new ContentValues();

        if(entry.getId() != null) {
            values.put("ID", entry.getId());
        }
        // SUMM is always written, scaled to a long by TOTAL_SCALE_2B in the same way as in the
        // income mapper.
        values.put("SUMM", SqlHelper.multiplyAsLong(entry.getAmount(), TOTAL_SCALE_2B));
        // The category link is written only when present; when it is absent, the column is left
        // out of the values.
        if(entry.getLinkedId() != null) {
            values.put("PAYMENT_CATEGORY_ID", entry.getLinkedId());
        }
        return values;
    }

    public CashOutcomeTransaction readRecord(Cursor cursor, boolean addAllFields, String alias) {
        if(alias == null || alias.isEmpty()) {
            alias = "TRANSACTIONS_CASH_OUTCOME";
        }
        int cursor_id = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", alias));
        int cursor_summ = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("SUMM", alias));
        // All three columns must exist under the alias, or getColumnIndexOrThrow throws
        // IllegalArgumentException.
        int cursor_category_id = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("PAYMENT_CATEGORY_ID", alias));
        CashOutcomeTransaction object = null;
        // Rows reached through SELECT_QUERY always have a non-null category ID because of the
        // inner join on PAYMENT_CATEGORIES, so getLong reads a real link there.
        if(!cursor.isNull(cursor_id)){
            object = new CashOutcomeTransaction(
                    cursor.getLong(cursor_id),
                    SqlHelper.divideAsDecimal(cursor.getLong(cursor_summ), TOTAL_SCALE_2B),
                    cursor.getLong(cursor_category_id));
        }
        return object;
    }

    @Override
    public String getTableName() {
        return "TRANSACTIONS_CASH_OUTCOME";
    }
}
