/*
 * Maps the excise position batches of a transfer to the shop between cursor rows and ContentValues
 * for EGAIS_TRANSFER_TO_SHOP_POSITION. Reads use a fixed query that left-joins EGAIS_PRODUCT_INFO.
 * readPosition lets the injected ProductInfoTable decode the joined columns, so each batch carries
 * its product info. Writes keep only the product info's ID and store quantity as a scaled integer.
 * An OptionalOperand query narrows positions to one parent TRANSFER_TO_SHOP_ID: getWhereColumns
 * builds the condition, and getSelectColumns gathers its arguments from the same operand.
 */
package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;

import java.math.BigDecimal;
import java.util.List;

import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.data.filter.OptionalOperand;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.BaseQuery;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.egais2.ExcisePositionBatch;
import ru.obvonex.tabletpos.engine.egais2.ProductInfo;

public final class TransferToShopPositionDao extends AbstractDao {
    public static final Companion companion = new Companion();
    /**
     * Each position row is followed by the product info columns. Because the join is a LEFT JOIN,
     * those columns are NULL when no product row matches PRODUCT_INFO_ID.
     */
    private static final String selectSql = "\n                    select\n                        EGAIS_TRANSFER_TO_SHOP_POSITION.*,\n                        " + ProductInfoTable.Companion.getColumns() + "\n                    from\n                        EGAIS_TRANSFER_TO_SHOP_POSITION\n                        LEFT JOIN EGAIS_PRODUCT_INFO ON EGAIS_TRANSFER_TO_SHOP_POSITION.PRODUCT_INFO_ID = EGAIS_PRODUCT_INFO.ID\n                ";
    private final ProductInfoTable productInfoDao;

    public static final class Companion {
        private Companion() {
        }

        public final String getSelectSql() {
            return TransferToShopPositionDao.selectSql;
        }
    }

    @Override
    public String selectSql(boolean useAlias) {
        return companion.getSelectSql();
    }

    protected ContentValues toValues(ExcisePositionBatch entity) {
        ContentValues v = new ContentValues();
        // ID is put only when the batch already has one, so a new batch yields values without an
        // ID column.
        if (entity.getId() != null) {
            v.put("ID", entity.getId());
        }
        // The batch number is written as the parent key TRANSFER_TO_SHOP_ID, and readPosition
        // passes it back as the second constructor argument.
        v.put("TRANSFER_TO_SHOP_ID", Long.valueOf(entity.getNumber()));
        // Scaling by BaseQuery.SCALE_3 turns the BigDecimal quantity into a long; readPosition
        // divides by the same constant, so both sides must change together.
        v.put("QUANTITY", Long.valueOf(SqlHelper.multiplyAsLong(entity.getQuantity(), BaseQuery.SCALE_3)));
        v.put("IDENTITY", entity.getIdentity());
        v.put("PRODUCT_CODE", entity.getProductCode());
        // mark goes into INFORM_B_REG_ID and serialNumber into INFORM_B_MARK_INFO_JSON.
        // readPosition reads these two columns back into the same fields, so the pairing must be
        // changed on both sides together.
        v.put("INFORM_B_REG_ID", entity.getMark());
        v.put("INFORM_B_MARK_INFO_JSON", entity.getSerialNumber());
        ProductInfo productInfo = entity.getProductInfo();
        // Only the product info's ID is kept; a batch without product info stores NULL.
        v.put("PRODUCT_INFO_ID", productInfo != null ? productInfo.getId() : null);
        return v;
    }

    public ExcisePositionBatch readPosition(Cursor c, boolean fullRead, String prefix) {
        ExcisePositionBatch excisePositionBatch = null;
        // Every column is resolved through prefixColumn, and getColumnIndexOrThrow throws
        // IllegalArgumentException when the cursor lacks one, including the
        // INFORM_B_MARK_INFO_JSON column.
        int colIndexId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", prefix));
        int colIndexTransferToShopId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TRANSFER_TO_SHOP_ID", prefix));
        int colIndexQuantity = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("QUANTITY", prefix));
        int colIndexIdentity = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("IDENTITY", prefix));
        int colIndexProductCode = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("PRODUCT_CODE", prefix));
        int colIndexMark = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("INFORM_B_REG_ID", prefix));
        int colIndexSerial = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("INFORM_B_MARK_INFO_JSON", prefix));
        // A NULL ID means the row holds no position, so null is returned.
        if (!c.isNull(colIndexId)) {
            // A position is only read together with its joined product info
            ProductInfo productInfo = this.productInfoDao.readEntity(c, true, this.productInfoDao.getTableName());
            // The product info is read with the product info table name as prefix; if readEntity
            // returns null, the batch is dropped and null is returned.
            if (productInfo != null) {
                Object companion = ExcisePositionBatch.Companion;
                Long id = QueryBuilder.getNullableLong(c, colIndexId);
                Long number = QueryBuilder.getNullableLong(c, colIndexTransferToShopId);
                // Unboxing the parent ID means a row with a NULL TRANSFER_TO_SHOP_ID throws
                // NullPointerException instead of producing a batch.
                long transferToShopId = number.longValue();
                String identity = QueryBuilder.getNullableString(c, colIndexIdentity);
                String productCode = QueryBuilder.getNullableString(c, colIndexProductCode);
                // The stored integer is divided by the SCALE_3 factor, undoing the multiplication
                // in toValues.
                BigDecimal quantity = SqlHelper.divideAsDecimal(Long.valueOf(c.getLong(colIndexQuantity)), BaseQuery.SCALE_3);
                // Argument order is id, parent ID, identity, product code, quantity, mark, serial
                // number and product info.
                excisePositionBatch = new ExcisePositionBatch(id, transferToShopId, identity, productCode, quantity, QueryBuilder.getNullableString(c, colIndexMark), QueryBuilder.getNullableString(c, colIndexSerial), productInfo);
            }
        }
        return excisePositionBatch;
    }

    @Override
    public String getTableName() {
        return "EGAIS_TRANSFER_TO_SHOP_POSITION";
    }

    @Override
    public List<String> getWhereColumns(QueryBase query) {
        List<String> resultList = super.getWhereColumns(query);
        if (query != null) {
            if (query instanceof OptionalOperand) {
                // Only OptionalOperand queries add a filter, on the table-qualified
                // TRANSFER_TO_SHOP_ID; a null result from conditionToSql adds nothing.
                String conditionToSql = QueryBuilder.conditionToSql(getTableName() + ".TRANSFER_TO_SHOP_ID", ((OptionalOperand) query).getOperand());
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
            if (query instanceof OptionalOperand) {
                // Arguments come from the same operand used in getWhereColumns, so the parent-ID
                // condition and its arguments stay in step.
                QueryBuilder.collectArguments(resultList, ((OptionalOperand) query).getOperand());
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
        return toValues((ExcisePositionBatch) entity);
    }

    public TransferToShopPositionDao(TransactionManager db, ProductInfoTable productInfoDao) {
        super(db);
        this.productInfoDao = productInfoDao;
    }
}
