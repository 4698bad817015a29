/*
 * Maps act-charge-on-shop position rows to ProductPosition objects and back. Reads use a query
 * that left-joins each position to its product info row. readEntity then splits one cursor row
 * into the position columns and, through the injected ProductInfoTable, the product info columns.
 * Writes store only the product info id. For a SingleOperandHolder request, getWhereColumns adds a
 * condition on the owning act id and getSelectColumns collects that same operand's arguments.
 */
package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.data.filter.SingleOperandHolder;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.BaseQuery;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.egais2.ProductInfo;
import ru.obvonex.tabletpos.engine.egais2.ProductPosition;

public final class ActChargeOnShopPositionDao extends AbstractDao {
    /**
     * Shared by selectSql and Companion, so both return the one joined query built when the class
     * loads.
     */
    public static final String getSelectQuery() {
        return selectQuery;
    }

    private final ProductInfoTable productInfoDao;
    public static final Companion companion = new Companion();
    // Positions joined with the columns of their product info
    private static final String selectQuery = String.format(
            "\n                    select\n                        %1$s.*,\n                        %2$s\n" +
                    "                    from\n                        %1$s\n" +
                    "                        LEFT JOIN %3$s ON %1$s.PRODUCT_INFO_ID = %3$s.ID\n" +
                    "                ",
            "EGAIS_ACT_CHARGE_ON_SHOP_POSITION",
            ProductInfoTable.Companion.getColumns(),
            "EGAIS_PRODUCT_INFO");

    @Override
    public String selectSql(boolean countOnly) {
        // The same joined query is returned whether countOnly is true or false.
        return getSelectQuery();
    }

    protected ContentValues isCreatable(ProductPosition entity) {
        final ContentValues cv = new ContentValues();
        // ID is put only when the entity has one, so values for a new entity carry no ID column.
        if (entity.getId() != null) cv.put("ID", entity.getId());
        // The owning act's id travels in the entity's number field, and readEntity passes this
        // column back as the second constructor argument.
        cv.put("ACT_CHARGE_ON_SHOP_ID", entity.getNumber());
        // Quantity is stored as a long scaled by BaseQuery.SCALE_3. readEntity divides by the
        // same factor, so both sides must change together or stored quantities are misread.
        cv.put("QUANTITY", SqlHelper.multiplyAsLong(entity.getQuantity(), BaseQuery.SCALE_3));
        cv.put("IDENTITY", entity.getIdentity());
        final ProductInfo productInfo = entity.getProductInfo();
        // This DAO does not write the product info row itself. Reads get it back through the join
        // on PRODUCT_INFO_ID.
        cv.put("PRODUCT_INFO_ID", productInfo != null ? productInfo.getId() : null);
        return cv;
    }

    public ProductPosition readEntity(Cursor c, boolean isJoined, String tableAlias) {
        ProductPosition original = null;
        // Names go through prefixColumn with tableAlias so the same method reads aliased columns.
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent from the
        // cursor.
        final int colIndexId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", tableAlias));
        final int colIndexActChargeOnShopId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ACT_CHARGE_ON_SHOP_ID", tableAlias));
        final int colIndexQuantity = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("QUANTITY", tableAlias));
        final int colIndexIdentity = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("IDENTITY", tableAlias));
        // A row with a null ID returns null without reading any product info.
        if (!c.isNull(colIndexId)) {
            // Product info columns are looked up under ProductInfoTable's own table name, whatever
            // alias the position columns use, and isJoined is passed as true.
            ProductInfo productInfo = productInfoDao.readEntity(c, true, productInfoDao.getTableName());
            // A null from the product info reader drops the whole position, so a ProductPosition
            // is never built without product info.
            if (productInfo != null) {
                original = new ProductPosition(QueryBuilder.getNullableLong(c, colIndexId),
                        QueryBuilder.getNullableLong(c, colIndexActChargeOnShopId),
                        QueryBuilder.getNullableString(c, colIndexIdentity),
                        SqlHelper.divideAsDecimal(Long.valueOf(c.getLong(colIndexQuantity)), BaseQuery.SCALE_3),
                        productInfo);
            }
        }
        return original;
    }

    @Override
    public String getTableName() {
        return "EGAIS_ACT_CHARGE_ON_SHOP_POSITION";
    }

    @Override
    public List<String> getWhereColumns(QueryBase request) {
        List<String> resultList = super.getWhereColumns(request);
        if (request != null) {
            if (request instanceof SingleOperandHolder) {
                final SingleOperandHolder holder = (SingleOperandHolder) request;
                // Qualified with the table name because the select also brings in
                // EGAIS_PRODUCT_INFO columns.
                final String column = getTableName() + ".ACT_CHARGE_ON_SHOP_ID";
                final String statement = QueryBuilder.conditionToSql(column, holder.getOperand());
                // If conditionToSql returns null, no condition is added and the query is not
                // narrowed by act id.
                if (statement != null) resultList.add(statement);
            }
        }
        return resultList;
    }

    @Override
    public List<String> getSelectColumns(QueryBase request) {
        List<String> resultList = super.getSelectColumns(request);
        if (request != null) {
            if (request instanceof SingleOperandHolder) {
                SingleOperandHolder singleOperandHolder = (SingleOperandHolder) request;
                // Keyed on the same request type and operand as getWhereColumns, so the two must
                // change together.
                QueryBuilder.collectArguments(resultList, singleOperandHolder.getOperand());
            }
        }
        return resultList;
    }

    @Override
    public ContentValues toContentValues(IdentifiedEntity entity) {
        // An entity that is not a ProductPosition fails the cast with ClassCastException.
        return isCreatable((ProductPosition) entity);
    }

    @Override
    public Object mapRow(Cursor cursor, boolean isJoined, String tableAlias) {
        return readEntity(cursor, isJoined, tableAlias);
    }

    public static final class Companion {
        private Companion() {
        }

        public final String getSelectQuery() {
            return ActChargeOnShopPositionDao.getSelectQuery();
        }
    }

    /**
     * productInfoDAO is kept for readEntity, which needs it to read the joined product info
     * columns.
     */
    public ActChargeOnShopPositionDao(TransactionManager db, ProductInfoTable productInfoDAO) {
        super(db);
        productInfoDao = productInfoDAO;
    }
}
