/*
 * Maps discount-on-document transactions between the TRANSACTIONS_DISCOUNT_DOCUMENT table and
 * DiscountDocumentTransaction objects. Writes store the two numbers as scaled longs, next to the
 * coupon and phone columns. Reads use one joined query that returns the shared transaction,
 * document and user columns together with the discount row, and build the object from the discount
 * columns only. TransactionTable registers this mapper for the DISCOUNT_DOCUMENT type and sets the
 * shared fields on the result itself.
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
import ru.obvonex.tabletpos.engine.transaction.DiscountDocumentTransaction;

public class DiscountDocumentTable extends AbstractTransactionMapper {

    public DiscountDocumentTable(TransactionManager connection, DocumentTable documentDao, UserDao userDao) {
        super(connection, documentDao, userDao);
    }

    /**
     * Starts from TransactionTable.allColumns, so one row carries the shared, document and user
     * columns. The five discount columns are added under aliases built from the table name, and
     * readEntry finds them with prefixColumn and that same name.
     */
    public static final String DISCOUNT_COLUMNS =
            TransactionTable.allColumns
            + ", " + QueryBuilder.aliasColumn("ID", "TRANSACTIONS_DISCOUNT_DOCUMENT")
            + ", " + QueryBuilder.aliasColumn("PERCENT", "TRANSACTIONS_DISCOUNT_DOCUMENT")
            + ", " + QueryBuilder.aliasColumn("DISCOUNT_SUMM", "TRANSACTIONS_DISCOUNT_DOCUMENT")
            + ", " + QueryBuilder.aliasColumn("COUPON_NUMBER", "TRANSACTIONS_DISCOUNT_DOCUMENT")
            + ", " + QueryBuilder.aliasColumn("CLIENT_PHONE", "TRANSACTIONS_DISCOUNT_DOCUMENT");

    /**
     * The final inner join keeps only transactions that have a discount row. The user joins are
     * left joins, so a missing user does not drop the row.
     */
    public static final String selectQuery =
            "select " + DISCOUNT_COLUMNS
            + " from TRANSACTIONS"
            + " INNER JOIN DOCUMENTS"
            + " ON TRANSACTIONS.DOCUMENT_ID = DOCUMENTS.ID"
            + " LEFT JOIN USERS AS DOCUMENTS_OPEN_USERS"
            + " ON DOCUMENTS.OPEN_USER_CODE = DOCUMENTS_OPEN_USERS.CODE"
            + " LEFT JOIN USERS AS DOCUMENTS_CLOSE_USERS"
            + " ON DOCUMENTS.CLOSE_USER_CODE = DOCUMENTS_CLOSE_USERS.CODE"
            + " LEFT JOIN USERS AS TRANSACTIONS_USERS"
            + " ON TRANSACTIONS.USER_CODE = TRANSACTIONS_USERS.CODE"
            + " INNER JOIN TRANSACTIONS_DISCOUNT_DOCUMENT"
            + " ON TRANSACTIONS_DISCOUNT_DOCUMENT.ID = TRANSACTIONS.ID";

    /**
     * The join flag is ignored and the same joined query is returned either way.
     */
    @Override
    public String selectSql(boolean join) {
        return selectQuery;
    }

    /**
     * The entity is cast, so passing any other entity type throws ClassCastException.
     */
    @Override
    protected ContentValues toContentValues(IdentifiedEntity value) {
        return toContentValues((DiscountDocumentTransaction) value);
    }

    /**
     * ID and the two numbers are put only when they are non-null, so a null leaves that column out
     * of the values. Coupon number and phone are always put, possibly as null. Each number is
     * multiplied by its scale constant and stored as a long; readEntry divides each column by the
     * same constant.
     */
    protected ContentValues toContentValues(DiscountDocumentTransaction discount) {
        ContentValues cv = new ContentValues();
        if (discount.getId() != null) {
            cv.put("ID", discount.getId());
        }
        if (discount.getDiscountAmount() != null) {
            cv.put("PERCENT", SqlHelper.multiplyAsLong(discount.getDiscountAmount(), TOTAL_SCALE_2));
        }
        if (discount.getDiscountPercent() != null) {
            cv.put("DISCOUNT_SUMM", SqlHelper.multiplyAsLong(discount.getDiscountPercent(), TOTAL_SCALE_2B));
        }
        cv.put("COUPON_NUMBER", discount.getNumber());
        cv.put("CLIENT_PHONE", discount.getLabel());
        return cv;
    }

    @Override
    public Object mapRow(Cursor cursor, boolean includeNested, String table) {
        return readEntry(cursor, includeNested, table);
    }

    /**
     * Returns null when the ID column is null. A null or empty table name falls back to this
     * table's name. getColumnIndexOrThrow throws if any of the five columns is missing, so the
     * cursor must come from a query that selects them, such as selectQuery. Only the discount
     * fields are filled here.
     */
    public DiscountDocumentTransaction readEntry(Cursor cursor, boolean includeNested, String table) {
        DiscountDocumentTransaction result = null;
        if (table == null || table.isEmpty()) {
            table = "TRANSACTIONS_DISCOUNT_DOCUMENT";
        }
        int idIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", table));
        int percentIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("PERCENT", table));
        int discountSummIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("DISCOUNT_SUMM", table));
        int couponNumberIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("COUPON_NUMBER", table));
        int clientPhoneIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("CLIENT_PHONE", table));
        if (!cursor.isNull(idIndex)) {
            result = new DiscountDocumentTransaction(
                    QueryBuilder.getNullableLong(cursor, idIndex),
                    SqlHelper.divideAsDecimal(cursor.getLong(percentIndex), TOTAL_SCALE_2),
                    SqlHelper.divideAsDecimal(cursor.getLong(discountSummIndex), TOTAL_SCALE_2B),
                    QueryBuilder.getNullableInt(cursor, couponNumberIndex),
                    QueryBuilder.getNullableString(cursor, clientPhoneIndex));
        }
        return result;
    }

    @Override
    public String getTableName() {
        return "TRANSACTIONS_DISCOUNT_DOCUMENT";
    }
}
