/*
 * Maps discount-document-position transactions between their entity class and the
 * TRANSACTIONS_DISCOUNT_DOCUMENT_POSITION table, whose rows share their ID with a TRANSACTIONS
 * row. Writes go through toContentValues, which casts the entity and hands it to
 * buildContentValues to turn decimal amounts into scaled longs. Reads run SELECT_QUERY and pass
 * each cursor row through mapRow into readDiscountDocumentPosition, which reverses the scaling
 * with the same constants. Rows only map when the column aliases in COLUMNS agree with the
 * prefixed lookups in the reader.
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
import ru.obvonex.tabletpos.engine.transaction.DiscountDocumentPositionTransaction;

import static ru.obvonex.tabletpos.engine.dao.util.SqlHelper.divideAsDecimal;
import static ru.obvonex.tabletpos.engine.dao.util.SqlHelper.multiplyAsLong;
import static ru.obvonex.tabletpos.engine.dao.util.QueryBuilder.aliasColumn;
import static ru.obvonex.tabletpos.engine.dao.util.QueryBuilder.prefixColumn;

public class DiscountDocumentPositionTable extends AbstractTransactionMapper {
    /**
     * Common transaction columns come first, then this table's columns aliased under its own table
     * name; readDiscountDocumentPosition uses that same name as its default prefix.
     */
    public static final String COLUMNS = TransactionTable.allColumns +
            ", " + aliasColumn("ID", "TRANSACTIONS_DISCOUNT_DOCUMENT_POSITION") +
            ", " + aliasColumn("DISCOUNT_POSITION_PERCENT", "TRANSACTIONS_DISCOUNT_DOCUMENT_POSITION") +
            ", " + aliasColumn("DISCOUNT_DOCUMENT_SUMM", "TRANSACTIONS_DISCOUNT_DOCUMENT_POSITION") +
            ", " + aliasColumn("DISCOUNT_POSITION_SUMM", "TRANSACTIONS_DISCOUNT_DOCUMENT_POSITION") +
            ", " + aliasColumn("COUPON_NUMBER", "TRANSACTIONS_DISCOUNT_DOCUMENT_POSITION") +
            ", " + aliasColumn("CLIENT_PHONE", "TRANSACTIONS_DISCOUNT_DOCUMENT_POSITION") +
            ", " + aliasColumn("TRANSACTION_REGISTER_POSITION_ID", "TRANSACTIONS_DISCOUNT_DOCUMENT_POSITION");

    /**
     * The inner joins keep only transactions that have both a DOCUMENTS row and a row in this
     * table. The three user lookups are left joins, so a missing user code leaves those user
     * columns null instead of dropping the transaction.
     */
    public static final String SELECT_QUERY = "select " + COLUMNS +
            " from TRANSACTIONS INNER JOIN DOCUMENTS ON TRANSACTIONS.DOCUMENT_ID = DOCUMENTS.ID" +
            " LEFT JOIN USERS AS DOCUMENTS_OPEN_USERS ON DOCUMENTS.OPEN_USER_CODE = DOCUMENTS_OPEN_USERS.CODE" +
            " LEFT JOIN USERS AS DOCUMENTS_CLOSE_USERS ON DOCUMENTS.CLOSE_USER_CODE = DOCUMENTS_CLOSE_USERS.CODE" +
            " LEFT JOIN USERS AS TRANSACTIONS_USERS ON TRANSACTIONS.USER_CODE = TRANSACTIONS_USERS.CODE" +
            " INNER JOIN TRANSACTIONS_DISCOUNT_DOCUMENT_POSITION ON TRANSACTIONS_DISCOUNT_DOCUMENT_POSITION.ID = TRANSACTIONS.ID";


    @Override
    protected ContentValues toContentValues(IdentifiedEntity entity) {
        // Any entity that is not a DiscountDocumentPositionTransaction fails here with a
        // ClassCastException.
        return buildContentValues((DiscountDocumentPositionTransaction) entity);
    }

    public DiscountDocumentPositionTable(TransactionManager mapper, DocumentTable docTable, UserDao userTable) {
        super(mapper, docTable, userTable);
    }

    @Override
    public String getTableName() {
        return "TRANSACTIONS_DISCOUNT_DOCUMENT_POSITION";
    }

    @Override
    public String selectSql(boolean includeDocuments) {
        // The same query is returned whatever includeDocuments is.
        return SELECT_QUERY;
    }

    protected ContentValues buildContentValues(DiscountDocumentPositionTransaction t) {
        ContentValues values = new ContentValues();
        // ID is only written when the entity already has one, so a new entity produces values with
        // no ID key.
        if (t.getId() != null) {
            values.put("ID", t.getId());
        }
        // Each column takes its value from a specific getter: DISCOUNT_POSITION_PERCENT from
        // getDiscountAmount at TOTAL_SCALE_2, and DISCOUNT_DOCUMENT_SUMM from getDiscountPercent
        // and DISCOUNT_POSITION_SUMM from getFixedAmount, both at TOTAL_SCALE_2B. The reader
        // divides each column by the same constant.
        values.put("DISCOUNT_POSITION_PERCENT", multiplyAsLong(t.getDiscountAmount(), TOTAL_SCALE_2));
        values.put("DISCOUNT_DOCUMENT_SUMM", multiplyAsLong(t.getDiscountPercent(), TOTAL_SCALE_2B));
        values.put("DISCOUNT_POSITION_SUMM", multiplyAsLong(t.getFixedAmount(), TOTAL_SCALE_2B));
        values.put("COUPON_NUMBER", t.getNumber());
        // CLIENT_PHONE is filled from getLabel and COUPON_NUMBER from getNumber, both without a
        // null check.
        values.put("CLIENT_PHONE", t.getLabel());
        // The link to the register-position transaction is left out of the values when the
        // reference is null.
        if (t.getReferenceId() != null) {
            values.put("TRANSACTION_REGISTER_POSITION_ID", t.getReferenceId());
        }
        return values;
    }

    @Override
    public Object mapRow(Cursor c, boolean includeDocuments, String prefix) {
        return readDiscountDocumentPosition(c, includeDocuments, prefix);
    }


    public DiscountDocumentPositionTransaction readDiscountDocumentPosition(Cursor cursor, boolean includeDocument, String prefix) {
        // A null or empty prefix falls back to the table name used by COLUMNS. A caller passing
        // another prefix must have selected every column below under it, or getColumnIndexOrThrow
        // throws IllegalArgumentException.
        prefix = prefix == null || prefix.isEmpty() ? "TRANSACTIONS_DISCOUNT_DOCUMENT_POSITION" : prefix;

        int id = cursor.getColumnIndexOrThrow(prefixColumn("ID", prefix));
        int discountPositionPercent = cursor.getColumnIndexOrThrow(prefixColumn("DISCOUNT_POSITION_PERCENT", prefix));
        int discountDocumentSumm = cursor.getColumnIndexOrThrow(prefixColumn("DISCOUNT_DOCUMENT_SUMM", prefix));
        int discountPositionSumm = cursor.getColumnIndexOrThrow(prefixColumn("DISCOUNT_POSITION_SUMM", prefix));
        int couponNumber = cursor.getColumnIndexOrThrow(prefixColumn("COUPON_NUMBER", prefix));
        int clientPhone = cursor.getColumnIndexOrThrow(prefixColumn("CLIENT_PHONE", prefix));
        int transactionPositionId = cursor.getColumnIndexOrThrow(prefixColumn("TRANSACTION_REGISTER_POSITION_ID", prefix));

        // A null ID yields null rather than an entity. The three amounts are read as longs and
        // divided by their write scales, the coupon number goes through getNullableInt, and the
        // register-position ID and phone are read directly with getLong and getString.
        return cursor.isNull(id) ? null :
                new DiscountDocumentPositionTransaction(
                        cursor.getLong(id),
                        divideAsDecimal(cursor.getLong(discountPositionPercent), TOTAL_SCALE_2),
                        divideAsDecimal(cursor.getLong(discountDocumentSumm), TOTAL_SCALE_2B),
                        divideAsDecimal(cursor.getLong(discountPositionSumm), TOTAL_SCALE_2B),
                        QueryBuilder.getNullableInt(cursor, couponNumber),
                        cursor.getLong(transactionPositionId),
                        cursor.getString(clientPhone)
                );
    }
}
