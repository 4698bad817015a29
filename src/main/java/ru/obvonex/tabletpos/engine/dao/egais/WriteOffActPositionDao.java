/*
 * Stores write-off act positions in EGAIS_ACT_WRITE_OFF_SHOP_POSITION and reads them back as
 * MarkedPositionLite objects with their product info attached. Every select left-joins
 * EGAIS_PRODUCT_INFO, and readEntity hands the same cursor to ProductInfoTable to read the joined
 * product columns. Quantities are stored as longs scaled by BaseQuery.SCALE_3 and mark codes as
 * one comma-joined string; buildValues and readEntity each undo the other's encoding. A
 * SingleValueArgs query filters positions on ACT_WRITE_OFF_SHOP_ID.
 */
package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.BaseQuery;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.data.filter.SingleValueArgs;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.egais2.MarkedPositionLite;
import ru.obvonex.tabletpos.engine.egais2.ProductInfo;

import org.apache.commons.lang3.StringUtils;

import kotlin.collections.ArraysKt;

public final class WriteOffActPositionDao extends AbstractDao {

    /**
     * Reads the joined product columns inside readEntity; it must be set for any read to succeed.
     */
    private final ProductInfoTable productInfoDao;

    /**
     * With the LEFT JOIN, a position whose PRODUCT_INFO_ID matches no product row still comes back
     * from the query, with NULL product columns.
     */
    private static final String SELECT_WITH_PRODUCT =
            "\n                    select\n                        EGAIS_ACT_WRITE_OFF_SHOP_POSITION.*,\n                        "
                    + ProductInfoTable.Companion.getColumns()
                    + "\n                    from\n                        EGAIS_ACT_WRITE_OFF_SHOP_POSITION\n                        LEFT JOIN EGAIS_PRODUCT_INFO ON EGAIS_ACT_WRITE_OFF_SHOP_POSITION.PRODUCT_INFO_ID = EGAIS_PRODUCT_INFO.ID\n                ";

    /**
     * Returns the same query string as selectSql and Companion.getSelectQuery.
     */
    public static final String getSelectWithProduct() {
        return SELECT_WITH_PRODUCT;
    }

    @Override
    public Object mapRow(final Cursor pCursor, final boolean pAliased, final String pAlias){
        return readEntity(pCursor, pAliased, pAlias);
    }

    @Override
    public ContentValues toContentValues(final IdentifiedEntity pContainer){
        // The cast throws ClassCastException for any entity that is not a MarkedPositionLite.
        return buildValues((MarkedPositionLite)pContainer);
    }

    public WriteOffActPositionDao(final TransactionManager pDb, final ProductInfoTable productInfoDAO) {
        super(pDb);
        this.productInfoDao = productInfoDAO;
    }

    @Override
    public String selectSql(final boolean pWithJoins){
        // pWithJoins is ignored; the product join is always part of the query.
        return SELECT_WITH_PRODUCT;
    }

    protected ContentValues buildValues(final MarkedPositionLite entity) {
        ContentValues values = new android.content.ContentValues();
        if (entity.getId() != null) {
            values.put("ID", entity.getId());
        }
        // The serial number fills ACT_WRITE_OFF_SHOP_ID and is read back as the second constructor
        // argument.
        values.put("ACT_WRITE_OFF_SHOP_ID", entity.getSerialNumber());
        // The decimal quantity is multiplied by BaseQuery.SCALE_3 and stored as a long; readEntity
        // divides by the same factor, so both sides must use one scale.
        values.put("QUANTITY", java.lang.Long.valueOf(SqlHelper.multiplyAsLong(entity.getQuantity(), BaseQuery.SCALE_3)));
        values.put("IDENTITY", entity.getIdentity());
        values.put("INFORM_B_MARK_INFO_JSON", entity.getSerialCode());
        // Mark codes are joined with commas, and readEntity splits on commas to rebuild the list.
        // An empty list is stored as an empty string and read back as an empty list.
        values.put("MARK_LIST", StringUtils.join((Iterable) entity.getMarkCodeInfo(), ","));
        // Only the product's id is written; the product info row itself is not saved here.
        values.put("PRODUCT_INFO_ID", entity.getProductInfo().getId());
        return values;
    }

    public MarkedPositionLite readEntity(Cursor pCursor, boolean pAliased, String pAlias) {
        // Position columns use pAlias, while product columns are read under ProductInfoTable's
        // table name whatever pAlias is.
        int colIndexId = pCursor.getColumnIndexOrThrow(QueryBuilder.aliasColumn("ID", pAlias));
        int colIndexActWriteOffShopId = pCursor.getColumnIndexOrThrow(QueryBuilder.aliasColumn("ACT_WRITE_OFF_SHOP_ID", pAlias));
        int colIndexQuantity = pCursor.getColumnIndexOrThrow(QueryBuilder.aliasColumn("QUANTITY", pAlias));
        int colIndexIdentity = pCursor.getColumnIndexOrThrow(QueryBuilder.aliasColumn("IDENTITY", pAlias));
        int colIndexMarkList = pCursor.getColumnIndexOrThrow(QueryBuilder.aliasColumn("MARK_LIST", pAlias));
        int colIndexInformBMarkInfoJson = pCursor.getColumnIndexOrThrow(QueryBuilder.aliasColumn("INFORM_B_MARK_INFO_JSON", pAlias));
        // A NULL position ID returns null before the product columns are touched.
        if (pCursor.isNull(colIndexId)) {
            return null;
        } else {
            // A position is only built when its joined product info is present
            ProductInfo product =  productInfoDao.readEntity(pCursor, true, productInfoDao.getTableName());
            // A missing product drops the whole position, even when the position columns hold
            // data.
            if (product == null) {
                return null;
            }
            // StringUtils.split skips empty tokens, so adjacent commas yield no empty mark codes.
            String [] markList = StringUtils.split(QueryBuilder.getNullableString(pCursor, colIndexMarkList), ",");
            return new MarkedPositionLite(
                    QueryBuilder.getNullableLong(pCursor, colIndexId),
                    QueryBuilder.getNullableLong(pCursor, colIndexActWriteOffShopId),
                    QueryBuilder.getNullableString(pCursor, colIndexIdentity),
                    SqlHelper.divideAsDecimal(Long.valueOf(pCursor.getLong(colIndexQuantity)), BaseQuery.SCALE_3),
                    QueryBuilder.getNullableString(pCursor, colIndexInformBMarkInfoJson),
                    ArraysKt.toList(markList),
                    product
                    );
        }

    }

    @Override
    public String getTableName() {
        return "EGAIS_ACT_WRITE_OFF_SHOP_POSITION";
    }

    @Override
    public List<String> getWhereColumns(final QueryBase pQuery) {
        // The base class builds the initial list; this override only appends to it.
        List<String> resultList = super.getWhereColumns(pQuery);
        // A null query gets the base conditions with no additions.
        if (pQuery == null){
            return resultList;
        }
        if (pQuery instanceof SingleValueArgs) {
            // Qualified with the table name because the select also brings in EGAIS_PRODUCT_INFO
            // columns.
            String whereCondition = QueryBuilder.conditionToSql(getTableName() + ".ACT_WRITE_OFF_SHOP_ID", ((SingleValueArgs)pQuery).getOperand());
            if (whereCondition != null){
                resultList.add(whereCondition);
            }
        }
        return resultList;
    }

    @Override
    public List<String> getSelectColumns(final QueryBase pQuery) {
        List<String> resultList = super.getSelectColumns(pQuery);
        if (pQuery == null){
            return resultList;
        }
        if (pQuery instanceof SingleValueArgs) {
            // The operand's arguments are added in the same step order as its WHERE condition in
            // getWhereColumns.
            QueryBuilder.collectArguments(resultList, ((SingleValueArgs)pQuery).getOperand());
        }
        return resultList;
    }

    /**
     * Holder for static-style access to the select query. Its private constructor leaves the
     * Companion field as the only instance.
     */
    public final static class Companion {

        private Companion() {
        }

        public final String getSelectQuery() {
            return SELECT_WITH_PRODUCT;
        }
    }

    public final static Companion Companion = new Companion();

}
