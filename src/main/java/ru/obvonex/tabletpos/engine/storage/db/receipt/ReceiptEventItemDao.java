/*
 * Persists line items of receipt events, as KassRecord objects, in the RECEIPT_EVENT_ITEM table.
 * Writes go through toContentValues, which casts the entity to KassRecord and hands it to
 * toValues; reads go through mapRow to fromCursor. Quantities, amounts and percentages are stored
 * as scaled longs via SqlHelper, and the barcode list as a JSON array string, each read back with
 * the matching inverse. When the query is an OptionalSort, its value becomes a condition on
 * RECEIPT_EVENT_ID, restricting items by their parent event.
 */
package ru.obvonex.tabletpos.engine.storage.db.receipt;

import android.content.ContentValues;
import android.database.Cursor;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.kass.KassRecord;
import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.storage.db.Scale;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.storage.filter.OptionalSort;

/**
 * Extends the raw AbstractDao type, so mapRow returns Object and toContentValues accepts any
 * IdentifiedEntity.
 */
public final class ReceiptEventItemDao
    extends AbstractDao
{
    public static final Companion Companion = new Companion(null);

    @Override

    public Object mapRow(Cursor cursor, boolean withId, String prefix){
        return this.fromCursor(cursor, withId, prefix);
    }
    @Override

    public ContentValues toContentValues(IdentifiedEntity entity){
        // Any IdentifiedEntity that is not a KassRecord fails here with a ClassCastException.
        return toValues((KassRecord)entity);
    }
    public ReceiptEventItemDao(TransactionManager db){
        super(db);
        Intrinsics.checkParameterIsNotNull(db, "db");
    }

    protected ContentValues toValues(KassRecord entity) {
        Intrinsics.checkParameterIsNotNull(entity, "entity");
        ContentValues contentValues = new ContentValues();
        // A null ID is omitted, so the written row carries no explicit ID.
        if (entity.getId() != null){
            contentValues.put("ID", entity.getId());
        }

        contentValues.put("NAME", entity.getName());
        // The barcode list is saved as one JSON array string. fromCursor turns it back into a list
        // with SqlHelper.jsonToStringList.
        contentValues.put("ALL_BARCODES", SqlHelper.toJsonArray(entity.getAllBarcodes()));
        contentValues.put("ALCOCODE", entity.getAlcocode());
        // Quantity uses Scale.QUANTITY, the money fields use Scale.MONEY and the two percentages
        // use Scale.PERCENT. Each read in fromCursor must divide by the same scale its write
        // multiplied by.
        contentValues.put("QNT", Long.valueOf(SqlHelper.multiplyAsLong(entity.getQuantity(), Scale.QUANTITY)));
        contentValues.put("UM", entity.getUnit());
        contentValues.put("SUMPRICE", Long.valueOf(SqlHelper.multiplyAsLong(entity.getSumPrice(), Scale.MONEY)));
        contentValues.put("TAX", Long.valueOf(SqlHelper.multiplyAsLong(entity.getTax(), Scale.MONEY)));
        contentValues.put("TAX_PERCENT", Long.valueOf(SqlHelper.multiplyAsLong(entity.getTaxPercent(), Scale.PERCENT)));
        contentValues.put("DISCOUNT", Long.valueOf(SqlHelper.multiplyAsLong(entity.getDiscount(), Scale.MONEY)));
        contentValues.put("DISCOUNT_PERCENT", Long.valueOf(SqlHelper.multiplyAsLong(entity.getDiscountPercent(), Scale.PERCENT)));
        // Links the item to its parent receipt event row. getWhereColumns filters on this column.
        contentValues.put("RECEIPT_EVENT_ID", entity.getReceiptEventId());
        return contentValues;
    }

    public KassRecord fromCursor(Cursor c, boolean converToUtc, String alias) {
        Intrinsics.checkParameterIsNotNull(c, "c");
        // Every index is looked up before the ID check. A cursor lacking any prefixed column
        // throws, even for a row that would map to null.
        int receiptEventItemIdId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", alias));
        int idName = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("NAME", alias));
        int idAllBarcodes = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ALL_BARCODES", alias));
        int idAlcocode = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ALCOCODE", alias));
        int idQnt = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("QNT", alias));
        int idUm = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("UM", alias));
        int idSumprice = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("SUMPRICE", alias));
        int idTax = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TAX", alias));
        int idTaxPercent = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TAX_PERCENT", alias));
        int idDiscount = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("DISCOUNT", alias));
        int idDiscountPercent = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("DISCOUNT_PERCENT", alias));
        int idReceiptEventId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("RECEIPT_EVENT_ID", alias));
        // A null item ID maps to null. The remaining columns are read only for a present ID.
        return c.isNull(receiptEventItemIdId)
            ? (KassRecord) null
            : new KassRecord(
                c.getLong(receiptEventItemIdId),
                c.getString(idName),
                SqlHelper.jsonToStringList(c.getString(idAllBarcodes)),
                c.getString(idAlcocode),
                SqlHelper.divideAsDecimal(c.getLong(idQnt), Scale.QUANTITY),
                c.getString(idUm),
                SqlHelper.divideAsDecimal(c.getLong(idSumprice), Scale.MONEY),
                SqlHelper.divideAsDecimal(c.getLong(idTax), Scale.MONEY),
                SqlHelper.divideAsDecimal(c.getLong(idTaxPercent), Scale.PERCENT),
                SqlHelper.divideAsDecimal(c.getLong(idDiscount), Scale.MONEY),
                SqlHelper.divideAsDecimal(c.getLong(idDiscountPercent), Scale.PERCENT),
                c.getLong(idReceiptEventId)
            );
    }

    @Override
    public List<String> getWhereColumns(QueryBase query) {
        List resultList = super.getWhereColumns(query);

        if (query instanceof OptionalSort) {
            // Builds a condition on the table-qualified RECEIPT_EVENT_ID from the OptionalSort
            // value. A null result from conditionToSql adds no condition.
            String condition = QueryBuilder.conditionToSql(getTableName() + ".RECEIPT_EVENT_ID", (((OptionalSort) query).getValue()));
            if (condition != null) {
                resultList.add(condition);
            }
        }
        Intrinsics.checkExpressionValueIsNotNull(resultList, "resultList");
        return resultList;
    }

    @Override
    public List<String> getSelectColumns(QueryBase query) {
        List result = super.getSelectColumns(query);

        // Passes the same OptionalSort value to QueryBuilder.collectArguments with the base select
        // list. This keeps the select step in line with the condition built in getWhereColumns.
        if (query instanceof OptionalSort) {
            QueryBuilder.collectArguments(result, (((OptionalSort) query).getValue()));
        }

        Intrinsics.checkExpressionValueIsNotNull(result, "resultList");
        return result;
    }

    @Override
    public String getTableName() {
        return "RECEIPT_EVENT_ITEM";
    }

    public static final class Companion {
        private Companion() {
        }
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
