/*
 * Maps sell documents to and from DOCUMENTS_SELL, whose row holds two scaled amounts, a
 * RECEIPT_NUMBER and two flags. toContentValues scales the cash and card amounts up to longs by
 * TOTAL_SCALE_2B, and fromCursor scales them back down, so both directions depend on that one
 * constant. Reads take the joined query from selectSql when onlyThis is false, or the base class
 * query otherwise, and fromCursor builds a Sell from the row.
 */
package ru.obvonex.tabletpos.engine.database.documents;

import android.content.ContentValues;
import android.database.Cursor;

import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.document.Sell;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Maps a sell document; the amounts in DOCUMENTS_SELL are stored as whole numbers scaled by
 * TOTAL_SCALE_2B.
 */
public class SellDocumentTable extends AbstractDao {
    public static final String columns = DocumentTable.BASE_COLUMNS + ", " +
            QueryBuilder.aliasColumn("ID", "DOCUMENTS_SELL") + ", " +
            QueryBuilder.aliasColumn("SUMM", "DOCUMENTS_SELL") + ", " +
            QueryBuilder.aliasColumn("DISCOUNT_SUMM", "DOCUMENTS_SELL") + ", " +
            QueryBuilder.aliasColumn("RECEIPT_NUMBER", "DOCUMENTS_SELL") + ", " +
            QueryBuilder.aliasColumn("COUPON_CASHLESS", "DOCUMENTS_SELL") + ", " +
            QueryBuilder.aliasColumn("IS_FISCAL", "DOCUMENTS_SELL");
    /**
     * The LEFT JOINs keep documents without matching users; the INNER JOIN keeps only documents
     * that have a DOCUMENTS_SELL row.
     */
    public static final String query = "select " + columns + " from DOCUMENTS " +
            "LEFT JOIN USERS AS DOCUMENTS_OPEN_USERS ON DOCUMENTS.OPEN_USER_CODE = DOCUMENTS_OPEN_USERS.CODE " +
            "LEFT JOIN USERS AS DOCUMENTS_CLOSE_USERS ON DOCUMENTS.CLOSE_USER_CODE = DOCUMENTS_CLOSE_USERS.CODE " +
            "INNER JOIN DOCUMENTS_SELL ON DOCUMENTS_SELL.ID = DOCUMENTS.ID";

    public SellDocumentTable(TransactionManager tm) {
        super(tm);
    }

    @Override
    public Object mapRow(Cursor cursor, boolean onlyThis, String docAlias) {
        return fromCursor(cursor, onlyThis, docAlias);
    }

    @Override
    protected ContentValues toContentValues(IdentifiedEntity entity) {
        return toContentValues((Sell) entity);
    }

    @Override
    public String selectSql(boolean onlyThis) {
        if (onlyThis) {
            // With onlyThis true, the query comes from the base class, and fromCursor uses the
            // caller's alias as given.
            return super.selectSql(onlyThis);
        }
        return query;
    }

    @Override
    public String getTableName() {
        return "DOCUMENTS_SELL";
    }

    protected ContentValues toContentValues(Sell item) {
        ContentValues values = new ContentValues();

        if (item.getId() != null) {
            values.put("ID", item.getId());
        }

        // COUPON_CASHLESS is written from isDiscounted; fromCursor reads it as an int, and
        // BooleanUtils.toBoolean turns any nonzero value into true.
        values.put("COUPON_CASHLESS", item.isDiscounted());

        // RECEIPT_NUMBER, SUMM and DISCOUNT_SUMM are put only when their values are non-null, so
        // an update leaves the stored column unchanged when the item has no value.
        if (item.getCount() != null) {
            values.put("RECEIPT_NUMBER", item.getCount());
        }

        if (item.getCash() != null) {
            // The amount is multiplied by TOTAL_SCALE_2B and stored as a long. With an accuracy of
            // 100, 12.34 is stored as 1234, and fromCursor divides it back to 12.34.
            values.put("SUMM", SqlHelper.multiplyAsLong(item.getCash(), TOTAL_SCALE_2B));
        }

        if (item.getCard() != null) {
            // DISCOUNT_SUMM holds getCard scaled the same way as SUMM; with a scale of 100, 0.50
            // becomes 50.
            values.put("DISCOUNT_SUMM", SqlHelper.multiplyAsLong(item.getCard(), TOTAL_SCALE_2B));
        }

        // IS_FISCAL is written from isRefunded and read back through QueryBuilder.getBoolean.
        values.put("IS_FISCAL", item.isRefunded());

        return values;
    }

    public Sell fromCursor(Cursor cursor, boolean onlyThis, String docAlias) {
        if (!onlyThis && (docAlias == null || docAlias.isEmpty())) {
            docAlias = "DOCUMENTS_SELL";
        }

        // All six column indexes are resolved before the NULL ID check, so a missing column throws
        // IllegalArgumentException even when the row would map to null.
        int idCol = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", docAlias));
        int couponCashlessCol = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("COUPON_CASHLESS", docAlias));
        int countCol = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("RECEIPT_NUMBER", docAlias));
        int cashCol = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("SUMM", docAlias));
        int cardCol = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("DISCOUNT_SUMM", docAlias));
        int isFiscalCol = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("IS_FISCAL", docAlias));

        if (cursor.isNull(idCol))
            return null;

        // Both amounts are divided by the same TOTAL_SCALE_2B used when writing. Changing that
        // constant would misread rows already stored.
        return new Sell(cursor.getLong(idCol),
                SqlHelper.divideAsDecimal(cursor.getLong(cashCol), TOTAL_SCALE_2B),
                SqlHelper.divideAsDecimal(cursor.getLong(cardCol), TOTAL_SCALE_2B),
                cursor.getInt(countCol),
                BooleanUtils.toBoolean(cursor.getInt(couponCashlessCol)),
                QueryBuilder.getBoolean(cursor, isFiscalCol));
    }
}
