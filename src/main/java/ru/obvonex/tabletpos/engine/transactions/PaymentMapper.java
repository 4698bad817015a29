/*
 * Converts payment transactions to and from SQLite. Each TRANSACTIONS_PAYMENT row holds a payment
 * type code, an amount stored as a scaled long and an RRN text. selectQuery joins that row onto
 * the shared transaction, document and user columns. mapRow hands each cursor row to readRow, and
 * toContentValues casts the entity to PaymentTransaction and builds its values in buildValues.
 * Amounts only round-trip if both directions use the same scale constant.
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
import ru.obvonex.tabletpos.engine.model2.PaymentType;
import ru.obvonex.tabletpos.engine.transaction.PaymentTransaction;

public class PaymentMapper extends AbstractTransactionMapper {
    public static final String columns = TransactionTable.allColumns + ", "
            + QueryBuilder.aliasColumn("ID", "TRANSACTIONS_PAYMENT")
            + ", " + QueryBuilder.aliasColumn("PAYMENT_TYPE", "TRANSACTIONS_PAYMENT")
            + ", " + QueryBuilder.aliasColumn("SUMM", "TRANSACTIONS_PAYMENT")
            + ", " + QueryBuilder.aliasColumn("RRN", "TRANSACTIONS_PAYMENT")
            ;
    /**
     * The DOCUMENTS and TRANSACTIONS_PAYMENT joins are INNER, so only transactions with a payment
     * row appear. The USERS joins are LEFT, so a missing user only nulls its columns.
     */
    public static final String selectQuery = "select " + columns +
            " from TRANSACTIONS INNER JOIN DOCUMENTS ON TRANSACTIONS.DOCUMENT_ID = DOCUMENTS.ID LEFT JOIN USERS AS DOCUMENTS_OPEN_USERS ON DOCUMENTS.OPEN_USER_CODE = DOCUMENTS_OPEN_USERS.CODE LEFT JOIN USERS AS DOCUMENTS_CLOSE_USERS ON DOCUMENTS.CLOSE_USER_CODE = DOCUMENTS_CLOSE_USERS.CODE LEFT JOIN USERS AS TRANSACTIONS_USERS ON TRANSACTIONS.USER_CODE = TRANSACTIONS_USERS.CODE INNER JOIN TRANSACTIONS_PAYMENT ON TRANSACTIONS_PAYMENT.ID = TRANSACTIONS.ID";

    @Override
    public Object mapRow(Cursor cursor, boolean isCommodityColumns, String alias) {
        return readRow(cursor, isCommodityColumns, alias);
    }

    @Override
    protected ContentValues toContentValues(IdentifiedEntity entity) {
        return buildValues((PaymentTransaction) entity);
    }

    public PaymentMapper(TransactionManager parent, DocumentTable document, UserDao userDao) {
        super(parent, document, userDao);
    }

    @Override
    public String selectSql(boolean isCommodityColumns) {
        return selectQuery;
    }

    protected ContentValues buildValues(PaymentTransaction entity) {
        final ContentValues values = new ContentValues();
        // An entity without an ID puts no ID key, leaving the ID to whatever the insert path
        // supplies.
        if (entity.getId() != null)
            values.put("ID", entity.getId());
        // The payment type is stored as its integer code and rebuilt on read through
        // PaymentType.fromCode. getAccount must not return null here, or getCode throws.
        values.put("PAYMENT_TYPE", entity.getAccount().getCode());
        // The decimal amount is stored as a long scaled by TOTAL_SCALE_2B, and readRow divides by
        // the same constant. Changing the constant on one side alone would scale every stored
        // amount wrongly.
        values.put("SUMM", SqlHelper.multiplyAsLong(entity.getAmount(), TOTAL_SCALE_2B));
        // The entity's description is what lands in the RRN column. readRow passes that text back
        // as the fourth constructor argument.
        values.put("RRN", entity.getDescription());
        return values;
    }

    public PaymentTransaction readRow(Cursor cursor, boolean isCommodityColumns, String tableAlias) {

        // A null or empty alias falls back to TRANSACTIONS_PAYMENT. Any other alias must match the
        // prefix the query gave its columns.
        final String table = tableAlias == null || tableAlias.isEmpty() ? "TRANSACTIONS_PAYMENT" : tableAlias;
        final int columnId = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", table));
        final int columnPaymentType = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("PAYMENT_TYPE", table));
        final int columnPaymentSumm = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("SUMM", table));
        final int columnRrn = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("RRN", table));

        // All four column indexes are resolved before this check, so a query lacking any of them
        // throws even for a row with a NULL ID, which maps to null.
        return cursor.isNull(columnId) ? null :
                new PaymentTransaction(
                        cursor.getLong(columnId),
                        PaymentType.fromCode(cursor.getInt(columnPaymentType)),
                        SqlHelper.divideAsDecimal(cursor.getLong(columnPaymentSumm), TOTAL_SCALE_2B),
                        cursor.getString(columnRrn)
                );
    }

    @Override
    public String getTableName() {
        return "TRANSACTIONS_PAYMENT";
    }
}
