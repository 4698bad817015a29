/*
 * Persists per-position tax transactions. Each TRANSACTIONS_POSITION_TAX row stores a commodity
 * code, tax group and rate codes, a percent, four money amounts as scaled longs and an optional
 * barcode. selectQuery appends CommodityDao's columns and joins COMMODITY, so readRow can also
 * build the linked commodity through the CommodityDao given to the constructor. Writes pass
 * through toContentValues, which casts to PositionTaxTransaction and calls buildValues. Reads pass
 * through mapRow into readRow.
 */
package ru.obvonex.tabletpos.engine.transactions;

import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import android.content.ContentValues;
import android.database.Cursor;

import ru.obvonex.tabletpos.engine.commodity.CommodityDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.database.documents.DocumentTable;
import ru.obvonex.tabletpos.engine.db.dao.UserDao;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.transaction.PositionTaxTransaction;

public class PositionTaxMapper extends AbstractTransactionMapper {
    public static final String columns = TransactionTable.allColumns + ", "
            + QueryBuilder.aliasColumn("ID", "TRANSACTIONS_POSITION_TAX")
            + ", " + QueryBuilder.aliasColumn("COMMODITY_CODE", "TRANSACTIONS_POSITION_TAX")
            + ", " + QueryBuilder.aliasColumn("TAX_GROUP_CODE", "TRANSACTIONS_POSITION_TAX")
            + ", " + QueryBuilder.aliasColumn("TAX_RATE_CODE", "TRANSACTIONS_POSITION_TAX")
            + ", " + QueryBuilder.aliasColumn("TAX_PERCENT", "TRANSACTIONS_POSITION_TAX")
            + ", " + QueryBuilder.aliasColumn("TAX_SUMM", "TRANSACTIONS_POSITION_TAX")
            + ", " + QueryBuilder.aliasColumn("RESULT_TAX_SUMM", "TRANSACTIONS_POSITION_TAX")
            + ", " + QueryBuilder.aliasColumn("RESULT_PRICE", "TRANSACTIONS_POSITION_TAX")
            + ", " + QueryBuilder.aliasColumn("RESULT_SUMM", "TRANSACTIONS_POSITION_TAX")
            + ", " + QueryBuilder.aliasColumn("BARCODE", "TRANSACTIONS_POSITION_TAX")
            + ", " + CommodityDao.COLUMNS
            ;
    /**
     * The COMMODITY join is LEFT, so a position whose code matches no commodity still comes back,
     * with NULL commodity columns. The DOCUMENTS and TRANSACTIONS_POSITION_TAX joins are INNER, so
     * only transactions with a position-tax row appear.
     */
    public static final String selectQuery = "select " + columns +
            " from TRANSACTIONS INNER JOIN DOCUMENTS ON TRANSACTIONS.DOCUMENT_ID = DOCUMENTS.ID LEFT JOIN USERS AS DOCUMENTS_OPEN_USERS ON DOCUMENTS.OPEN_USER_CODE = DOCUMENTS_OPEN_USERS.CODE LEFT JOIN USERS AS DOCUMENTS_CLOSE_USERS ON DOCUMENTS.CLOSE_USER_CODE = DOCUMENTS_CLOSE_USERS.CODE LEFT JOIN USERS AS TRANSACTIONS_USERS ON TRANSACTIONS.USER_CODE = TRANSACTIONS_USERS.CODE INNER JOIN TRANSACTIONS_POSITION_TAX ON TRANSACTIONS_POSITION_TAX.ID = TRANSACTIONS.ID LEFT JOIN COMMODITY ON TRANSACTIONS_POSITION_TAX.COMMODITY_CODE = COMMODITY.CODE";
    /**
     * Set once in the constructor and used only by readRow to read the joined commodity columns.
     * If it is null, reading a row with isCommodityColumns false throws.
     */
    private CommodityDao commodityMapper;

    @Override
    public Object mapRow(Cursor cursor, boolean isCommodityColumns, String alias) {
        return readRow(cursor, isCommodityColumns, alias);
    }

    @Override
    protected ContentValues toContentValues(IdentifiedEntity entity) {
        return buildValues((PositionTaxTransaction) entity);
    }

    /**
     * The first three arguments go to AbstractTransactionMapper. The CommodityDao is kept for
     * commodity reads.
     */
    public PositionTaxMapper(TransactionManager parent, DocumentTable document, UserDao userDao, CommodityDao commodityMapper) {
        super(parent, document, userDao);
        this.commodityMapper = commodityMapper;
    }

    @Override
    public String selectSql(boolean isCommodityColumns) {
        return selectQuery;
    }

    protected ContentValues buildValues(PositionTaxTransaction entity) {
        final ContentValues values = new ContentValues();
        // No ID on the entity means no ID key in the values.
        if (entity.getId() != null)
            values.put("ID", entity.getId());
        values.put("COMMODITY_CODE", entity.getName());
        values.put("TAX_GROUP_CODE", entity.getCode());
        values.put("TAX_RATE_CODE", entity.getDescription());
        // TAX_PERCENT is scaled by TOTAL_SCALE_2, while the four money columns below use
        // TOTAL_SCALE_2B. readRow divides each column by its matching constant, so each pair must
        // change together.
        values.put("TAX_PERCENT", SqlHelper.multiplyAsLong(entity.getTaxSum(), TOTAL_SCALE_2));
        values.put("TAX_SUMM", SqlHelper.multiplyAsLong(entity.getBaseSum(),TOTAL_SCALE_2B));
        values.put("RESULT_TAX_SUMM", SqlHelper.multiplyAsLong(entity.getDiscountSum(),TOTAL_SCALE_2B));
        values.put("RESULT_PRICE", SqlHelper.multiplyAsLong(entity.getPaidSum(), TOTAL_SCALE_2B));
        values.put("RESULT_SUMM", SqlHelper.multiplyAsLong(entity.getChangeSum(), TOTAL_SCALE_2B));
        // The BARCODE key is put even when the note is null. The values therefore always contain
        // this column, and it is written as NULL rather than left out.
        if(entity.getNote()==null)
            values.putNull("BARCODE");
        else
            values.put("BARCODE", entity.getNote());
        return values;
    }

    public PositionTaxTransaction readRow(Cursor cursor, boolean isCommodityColumns, String tableAlias) {

        // A null or empty alias falls back to TRANSACTIONS_POSITION_TAX. Every index below then
        // uses that prefix, and getColumnIndexOrThrow throws on the first missing column.
        final String table = tableAlias == null || tableAlias.isEmpty() ? "TRANSACTIONS_POSITION_TAX" : tableAlias;
        final int columnId = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", table));
        final int columnCommodityId = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("COMMODITY_CODE", table));
        final int columnTaxGroup = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TAX_GROUP_CODE", table));
        final int columnTaxRate = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TAX_RATE_CODE", table));
        final int columnTaxPercent = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TAX_PERCENT", table));
        final int columnTaxSumm = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TAX_SUMM", table));
        final int columnResultTaxSumm = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("RESULT_TAX_SUMM", table));
        final int columnResultTotal = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("RESULT_PRICE", table));
        final int columnResultSumm = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("RESULT_SUMM", table));
        final int columnBarcode = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("BARCODE", table));

        // All ten indexes are resolved before this check, so a row with a NULL ID still needs
        // every column present, even though it maps to null.
        return cursor.isNull(columnId) ? null :
                new PositionTaxTransaction(
                        cursor.getLong(columnId),
                        cursor.getString(columnCommodityId),
                        !isCommodityColumns ? commodityMapper.readCommodity(cursor, true, commodityMapper.getTableName()) : null,
                        cursor.getString(columnTaxGroup),
                        cursor.getString(columnTaxRate),
                        SqlHelper.divideAsDecimal(cursor.getLong(columnTaxPercent), TOTAL_SCALE_2),
                        SqlHelper.divideAsDecimal(cursor.getLong(columnTaxSumm), TOTAL_SCALE_2B),
                        SqlHelper.divideAsDecimal(cursor.getLong(columnResultTaxSumm), TOTAL_SCALE_2B),
                        SqlHelper.divideAsDecimal(cursor.getLong(columnResultTotal), TOTAL_SCALE_2B),
                        SqlHelper.divideAsDecimal(cursor.getLong(columnResultSumm), TOTAL_SCALE_2B),
                        cursor.getString(columnBarcode)
                );
    }

    @Override
    public String getTableName() {
        return "TRANSACTIONS_POSITION_TAX";
    }
}
