/*
 * Reads and writes transport waybill positions in EGAIS_TTN_POSITION, each tied to a product info
 * row. Reading goes through SELECT_SQL, which left-joins EGAIS_PRODUCT_INFO by PRODUCT_INFO_ID.
 * mapRow then splits each joined row: the injected ProductInfoTable reads the product part under
 * its table name, and this class reads the position columns. Writing stores only the product info
 * id, plus quantity and price as scaled longs that mapRow converts back with the same scales. A
 * MutableOperandAlt query filters positions by WAY_BILL_ID.
 */
package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.BaseQuery;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.data.filter.MutableOperandAlt;
import ru.obvonex.tabletpos.engine.egais2.PricedProductPosition;
import ru.obvonex.tabletpos.engine.egais2.ProductInfo;

/**
 * DAO to load positions of the 'Transport Waybill' document.
 */
public final class TtnPositionDao extends AbstractDao<PricedProductPosition>{

    /**
     * Used in mapRow to read the joined product info columns; its table name also serves as the
     * alias for those columns.
     */
    private final ProductInfoTable productInfoDao;

    public TtnPositionDao(TransactionManager tm, ProductInfoTable productInfoDao) {
        super(tm);
        this.productInfoDao = productInfoDao;
    }

    @Override
    protected ContentValues toContentValues(PricedProductPosition entity){
        ContentValues result = new ContentValues();

        if (entity.getId() != null) {
            result.put("ID", entity.getId());
        }
        result.put("WAY_BILL_ID", entity.getWayBillId());
        result.put("PRODUCT_INFO_IDENTITY", entity.getProductInfoIdentity());
        // The entity must carry a ProductInfo, since its id is read here without a null check. The
        // product info row itself is not written by this method.
        result.put("PRODUCT_INFO_ID", entity.getProductInfo().getId());
        result.put("PACK_ID", entity.getPackId());
        // Quantity and price are stored as longs scaled by SCALE_3 and TOTAL_SCALE_2B, and mapRow
        // divides by the same constants. Changing the scale on one side without the other would
        // misread every stored amount.
        result.put("QUANTITY", Long.valueOf(SqlHelper.multiplyAsLong(entity.getQuantity(), BaseQuery.SCALE_3)));
        result.put("PRICE", Long.valueOf(SqlHelper.multiplyAsLong(entity.getPrice(), BaseQuery.TOTAL_SCALE_2B)));
        result.put("PARTY", entity.getParty());
        // getIdentity is stored under IDENTITY, while getProductInfoIdentity goes to
        // PRODUCT_INFO_IDENTITY. readEntity reads both back from those same columns.
        result.put("IDENTITY", entity.getIdentity());
        result.put("INFORM_A_REG_ID", entity.getInformARegId());
        result.put("INFORM_B_REG_ID", entity.getInformBRegId());
        result.put("INFORM_B_MARK_INFO_JSON", entity.getInformBMarkInfoJson());

        return result;
    }

    @Override
    public PricedProductPosition mapRow(Cursor c, boolean primaryOnly, String tableAlias) {
        PricedProductPosition result = null;

        // Every listed column must be in the cursor under the alias-prefixed name, which
        // SELECT_SQL supplies through EGAIS_TTN_POSITION.*; otherwise getColumnIndexOrThrow
        // throws.
        int colIndexId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", tableAlias));
        int colIndexWayBillId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("WAY_BILL_ID", tableAlias));
        int colIndexPackId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("PACK_ID", tableAlias));
        int colIndexQuantity = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("QUANTITY", tableAlias));
        int colIndexPrice = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("PRICE", tableAlias));
        int colIndexPartyNumber = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("PARTY", tableAlias));
        int colIndexIdentity  = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("IDENTITY", tableAlias));
        int colIndexInformARegId  = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("INFORM_A_REG_ID", tableAlias));
        int colIndexInformBRegId  = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("INFORM_B_REG_ID", tableAlias));
        int colIndexInformBMarkInfoJson = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("INFORM_B_MARK_INFO_JSON", tableAlias));
        int colIndexProductInfoIdentity = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("PRODUCT_INFO_IDENTITY", tableAlias));

        // A null ID means the row holds no position, and result stays null.
        if (!c.isNull(colIndexId)) {

            // Product info is read first from the same cursor row. If it comes back null the whole
            // position maps to null, so a position is only built together with its product info.
            ProductInfo productInfo = productInfoDao.readEntity(c, true, productInfoDao.getTableName());
            if (productInfo != null) {
                result = new PricedProductPosition(
                        QueryBuilder.getNullableLong(c, colIndexId),
                        QueryBuilder.getNullableLong(c, colIndexWayBillId),
                        QueryBuilder.getNullableString(c, colIndexProductInfoIdentity),
                        productInfo,
                        QueryBuilder.getNullableString(c, colIndexPackId),
                        SqlHelper.divideAsDecimal(c.getLong(colIndexQuantity), BaseQuery.SCALE_3),
                        SqlHelper.divideAsDecimal(c.getLong(colIndexPrice), BaseQuery.TOTAL_SCALE_2B),
                        QueryBuilder.getNullableString(c, colIndexPartyNumber),
                        QueryBuilder.getNullableString(c, colIndexIdentity),
                        QueryBuilder.getNullableString(c, colIndexInformARegId),
                        QueryBuilder.getNullableString(c, colIndexInformBRegId),
                        QueryBuilder.getNullableString(c, colIndexInformBMarkInfoJson)
                );
            }
        }

        return result;
    }

    @Override
    public String getTableName() {
        return "EGAIS_TTN_POSITION";
    }

    @Override
    public List<String> getWhereColumns(QueryBase query) {
        List<String> resultList = super.getWhereColumns(query);

        // A null query returns the base conditions unchanged.
        if (query == null) {
            return resultList;
        }

        if (query instanceof MutableOperandAlt) {
            MutableOperandAlt context = (MutableOperandAlt) query;
            // The WAY_BILL_ID condition is qualified with the table name so it stays unambiguous
            // in the joined select, and a null result from conditionToSql adds nothing.
            String sql = QueryBuilder.conditionToSql(getTableName() + "." + "WAY_BILL_ID", context.operand);
            if (sql != null) {
                resultList.add(sql);
            }
        }

        return resultList;
    }

    @Override
    public List<String> getSelectColumns(QueryBase query) {
        List<String> resultList = super.getSelectColumns(query);

        if (query == null) {
            return resultList;
        }

        // Gathers the arguments of the same operand that getWhereColumns turns into the
        // WAY_BILL_ID condition.
        if(query instanceof MutableOperandAlt) {
            QueryBuilder.collectArguments(resultList, ((MutableOperandAlt) query).operand);
        }

        return resultList;
    }

    /**
     * Built once when the class loads, using the product info column list from ProductInfoTable.
     * The LEFT JOIN keeps positions that have no matching EGAIS_PRODUCT_INFO row in the result
     * set.
     */
    private static final String SELECT_SQL =
        "\n" +
        "                    select\n" +
        "                        EGAIS_TTN_POSITION.*,\n" +
        "                        " + ProductInfoTable.Companion.getColumns() + "\n" +
        "                    from\n" +
        "                        EGAIS_TTN_POSITION\n" +
        "                        LEFT JOIN EGAIS_PRODUCT_INFO ON EGAIS_TTN_POSITION.PRODUCT_INFO_ID = EGAIS_PRODUCT_INFO.ID\n" +
        "                ";

    /**
     * Exposes the same SQL text as the static selectSql method through the single COMPANION
     * instance.
     */
    public static final class Companion {
        private Companion(){}

        public final String getSelectSql() {
            return selectSql();
        }
    }

    public static final String selectSql() {
        return SELECT_SQL;
    }

    public static final Companion COMPANION = new Companion();

    /**
     * Returns the same joined SQL whether or not a single row is requested.
     */
    @Override
    public String selectSql(boolean forSingleQuery) {
        return COMPANION.getSelectSql();
    }
}
