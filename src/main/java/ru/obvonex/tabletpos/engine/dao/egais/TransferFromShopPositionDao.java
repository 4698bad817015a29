/*
 * Maps the excise positions of a transfer from the shop between Android cursor rows and
 * ContentValues for the EGAIS_TRANSFER_FROM_SHOP_POSITION table. Reads go through a fixed query
 * that left-joins each position to EGAIS_PRODUCT_INFO. readPosition hands those joined columns to
 * the injected ProductInfoTable, so each position comes back with its product info attached.
 * Writes reduce the product info to its ID and store quantity as a scaled integer. A SingleOperand
 * query filters positions by their parent TRANSFER_FROM_SHOP_ID: getWhereColumns builds the
 * condition, and getSelectColumns collects the arguments from the same operand.
 */
package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;

import java.math.BigDecimal;
import java.util.List;

import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.data.filter.SingleOperand;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.BaseQuery;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.egais2.ExcisePosition;
import ru.obvonex.tabletpos.engine.egais2.ProductInfo;

public final class TransferFromShopPositionDao extends AbstractDao {
    public static final Companion companion = new Companion();
    /**
     * The LEFT JOIN keeps a position even when PRODUCT_INFO_ID matches no product row; the product
     * columns of that row are then NULL, and readPosition decides what such a row becomes.
     */
    private static final String selectSql = "\n                    select\n                        EGAIS_TRANSFER_FROM_SHOP_POSITION.*,\n                        " + ProductInfoTable.Companion.getColumns() + "\n                    from\n                        EGAIS_TRANSFER_FROM_SHOP_POSITION\n                        LEFT JOIN EGAIS_PRODUCT_INFO ON EGAIS_TRANSFER_FROM_SHOP_POSITION.PRODUCT_INFO_ID = EGAIS_PRODUCT_INFO.ID\n                ";
    private final ProductInfoTable productInfoDao;

    public static final class Companion {
        private Companion() {
        }

        public final String getSelectSql() {
            return TransferFromShopPositionDao.selectSql;
        }
    }

    @Override
    public String selectSql(boolean useAlias) {
        return companion.getSelectSql();
    }

    protected ContentValues toValues(ExcisePosition entity) {
        ContentValues v = new ContentValues();
        // ID is put only when the entity already has one, so a position that has not been stored
        // yields values without an ID column.
        if (entity.getId() != null) {
            v.put("ID", entity.getId());
        }
        v.put("TRANSFER_FROM_SHOP_ID", entity.getTransferFromShopId());
        // Quantity is stored as a long: multiplyAsLong scales the BigDecimal by BaseQuery.SCALE_3,
        // and readPosition reverses this with divideAsDecimal and the same constant, so both sides
        // must keep using one scale.
        v.put("QUANTITY", Long.valueOf(SqlHelper.multiplyAsLong(entity.getQuantity(), BaseQuery.SCALE_3)));
        v.put("IDENTITY", entity.getIdentity());
        v.put("PRODUCT_CODE", entity.getProductCode());
        v.put("INFORM_B_REG_ID", entity.getInformBRegId());
        ProductInfo productInfo = entity.getProductInfo();
        // Only the product info's ID is stored; a position without product info writes NULL into
        // PRODUCT_INFO_ID.
        v.put("PRODUCT_INFO_ID", productInfo != null ? productInfo.getId() : null);
        return v;
    }

    public ExcisePosition readPosition(Cursor c, boolean fullRead, String prefix) {
        ExcisePosition excisePosition = null;
        // Names go through prefixColumn so the same reader works when position columns carry a
        // prefix; getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks any
        // expected column.
        int colIndexId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", prefix));
        int colIndexTransferFromShopId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TRANSFER_FROM_SHOP_ID", prefix));
        int colIndexQuantity = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("QUANTITY", prefix));
        int colIndexIdentity = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("IDENTITY", prefix));
        int colIndexProductCode = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("PRODUCT_CODE", prefix));
        int colIndexInformBRegId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("INFORM_B_REG_ID", prefix));
        // A NULL ID means the row holds no position, and the method returns null.
        if (!c.isNull(colIndexId)) {
            // A position is only read together with its joined product info
            ProductInfo productInfo = this.productInfoDao.readEntity(c, true, this.productInfoDao.getTableName());
            // The product columns come from the same row, addressed with the product info table
            // name as prefix; if readEntity returns null, the method returns null even though the
            // position's own columns are present.
            if (productInfo != null) {
                Object companion = ExcisePosition.Companion;
                Long id = QueryBuilder.getNullableLong(c, colIndexId);
                Long number = QueryBuilder.getNullableLong(c, colIndexTransferFromShopId);
                String identity = QueryBuilder.getNullableString(c, colIndexIdentity);
                String productCode = QueryBuilder.getNullableString(c, colIndexProductCode);
                // Dividing by the SCALE_3 factor undoes the scaling applied in toValues.
                BigDecimal quantity = SqlHelper.divideAsDecimal(Long.valueOf(c.getLong(colIndexQuantity)), BaseQuery.SCALE_3);
                excisePosition = new ExcisePosition(id, number, identity, productCode, quantity, QueryBuilder.getNullableString(c, colIndexInformBRegId), productInfo);
            }
        }
        return excisePosition;
    }

    @Override
    public String getTableName() {
        return "EGAIS_TRANSFER_FROM_SHOP_POSITION";
    }

    @Override
    public List<String> getWhereColumns(QueryBase query) {
        List<String> resultList = super.getWhereColumns(query);
        if (query != null) {
            if (query instanceof SingleOperand) {
                // Only SingleOperand queries filter here, on the parent TRANSFER_FROM_SHOP_ID;
                // when conditionToSql returns null, nothing is added and only the base conditions
                // apply.
                String conditionToSql = QueryBuilder.conditionToSql(getTableName() + ".TRANSFER_FROM_SHOP_ID", ((SingleOperand) query).getOperand());
                if (conditionToSql != null) {
                    resultList.add(conditionToSql);
                }
            }
        }
        return resultList;
    }

    @Override
    public List<String> getSelectColumns(QueryBase query) {
        List<String> resultList = super.getSelectColumns(query);
        if (query != null) {
            if (query instanceof SingleOperand) {
                // Arguments come from the same operand that getWhereColumns turns into a
                // condition, so the condition and its arguments share one source.
                QueryBuilder.collectArguments(resultList, ((SingleOperand) query).getOperand());
            }
        }
        return resultList;
    }

    @Override
    public Object mapRow(Cursor c, boolean fullRead, String prefix) {
        return readPosition(c, fullRead, prefix);
    }

    @Override
    public ContentValues toContentValues(IdentifiedEntity entity) {
        return toValues((ExcisePosition) entity);
    }

    public TransferFromShopPositionDao(TransactionManager db, ProductInfoTable productInfoDao) {
        super(db);
        this.productInfoDao = productInfoDao;
    }
}
