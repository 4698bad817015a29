/*
 * Maps register-position transactions between RegisterPositionTransaction2 objects and the
 * TRANSACTIONS_REGISTER_POSITION table, on top of the shared transaction mapping in
 * AbstractTransactionMapper. Writing goes through toContentValues and buildValues, which store
 * decimal amounts as scaled longs and the commodity type by its enum name. Reading goes through
 * mapRow and readPosition, which undo the same scaling for rows of selectQuery or of any query
 * that exposes the same prefixed columns. When the query is a RegisterPositionOperation,
 * getWhereColumns and getSelectColumns extend the superclass lists with mark and sum conditions
 * and with commodity filters taken from filterHelper.
 */
package ru.obvonex.tabletpos.engine.transactions;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.commodity.CommodityDao;
import ru.obvonex.tabletpos.engine.database.documents.DocumentTable;
import ru.obvonex.tabletpos.engine.db.dao.UserDao;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.operation.RegisterPositionOperation;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.transaction.RegisterPositionTransaction2;

public class RegisterPositionTable extends AbstractTransactionMapper {

    /**
     * Set once in the constructor and used only for RegisterPositionOperation queries, to add the
     * commodity conditions and their arguments built from opu.terminal.
     */
    private CommodityDao filterHelper;

    public RegisterPositionTable(TransactionManager context,
                                 DocumentTable documentTable,
                                 UserDao userDao,
                                 CommodityDao filterHelper) {
        super(context, documentTable, userDao);
        this.filterHelper = filterHelper;
    }

    /**
     * Adds the position columns, aliased under the TRANSACTIONS_REGISTER_POSITION prefix, between
     * the shared transaction columns and the commodity columns; readPosition looks each one up by
     * the name QueryBuilder.prefixColumn builds with the same prefix, so a column dropped here
     * makes getColumnIndexOrThrow throw there.
     */
    public static final String columnList = TransactionTable.allColumns + ", "
            + QueryBuilder.aliasColumn("ID", "TRANSACTIONS_REGISTER_POSITION") + ", "
            + QueryBuilder.aliasColumn("POSITION_ID", "TRANSACTIONS_REGISTER_POSITION") + ", "
            + QueryBuilder.aliasColumn("COMMODITY_CODE", "TRANSACTIONS_REGISTER_POSITION") + ", "
            + QueryBuilder.aliasColumn("COMMODITY_NAME", "TRANSACTIONS_REGISTER_POSITION") + ", "
            + QueryBuilder.aliasColumn("PRICE", "TRANSACTIONS_REGISTER_POSITION") + ", "
            + QueryBuilder.aliasColumn("QUANTITY", "TRANSACTIONS_REGISTER_POSITION") + ", "
            + QueryBuilder.aliasColumn("SUMM", "TRANSACTIONS_REGISTER_POSITION") + ", "
            + QueryBuilder.aliasColumn("RESULT_PRICE", "TRANSACTIONS_REGISTER_POSITION") + ", "
            + QueryBuilder.aliasColumn("RESULT_SUMM", "TRANSACTIONS_REGISTER_POSITION") + ", "
            + QueryBuilder.aliasColumn("BARCODE", "TRANSACTIONS_REGISTER_POSITION") + ", "
            + QueryBuilder.aliasColumn("SIGN", "TRANSACTIONS_REGISTER_POSITION") + ", "
            + QueryBuilder.aliasColumn("MARK", "TRANSACTIONS_REGISTER_POSITION") + ", "
            + QueryBuilder.aliasColumn("COMMODITY_TYPE", "TRANSACTIONS_REGISTER_POSITION") + ", "
            + QueryBuilder.aliasColumn("ALCOHOL_BY_VOLUME", "TRANSACTIONS_REGISTER_POSITION") + ", "
            + QueryBuilder.aliasColumn("ALCOHOL_PRODUCT_KIND_CODE", "TRANSACTIONS_REGISTER_POSITION") + ", "
            + QueryBuilder.aliasColumn("TARE_VOLUME", "TRANSACTIONS_REGISTER_POSITION") + ", "
            + CommodityDao.COLUMNS;

    /**
     * The INNER JOINs keep only transactions that have both a document and a position row, while
     * the LEFT JOINs to USERS and COMMODITY keep the row and leave those columns NULL when no user
     * or commodity matches the code.
     */
    public static final String selectQuery =
            "select "
            + columnList
            + " from"
            + " TRANSACTIONS"
            + " INNER JOIN DOCUMENTS ON TRANSACTIONS.DOCUMENT_ID = DOCUMENTS.ID"
            + " LEFT JOIN USERS AS DOCUMENTS_OPEN_USERS ON DOCUMENTS.OPEN_USER_CODE = DOCUMENTS_OPEN_USERS.CODE"
            + " LEFT JOIN USERS AS DOCUMENTS_CLOSE_USERS ON DOCUMENTS.CLOSE_USER_CODE = DOCUMENTS_CLOSE_USERS.CODE"
            + " LEFT JOIN USERS AS TRANSACTIONS_USERS ON TRANSACTIONS.USER_CODE = TRANSACTIONS_USERS.CODE"
            + " INNER JOIN TRANSACTIONS_REGISTER_POSITION ON TRANSACTIONS_REGISTER_POSITION.ID = TRANSACTIONS.ID"
            + " LEFT JOIN COMMODITY ON TRANSACTIONS_REGISTER_POSITION.COMMODITY_CODE = COMMODITY.CODE";

    @Override
    public String selectSql(boolean useWhereClause) {
        // Returns the same fixed query whether useWhereClause is true or false.
        return selectQuery;
    }

    @Override
    protected ContentValues toContentValues(IdentifiedEntity transaction) {
        // Any entity that is not a RegisterPositionTransaction2 fails here with
        // ClassCastException.
        return buildValues((RegisterPositionTransaction2) transaction);
    }

    protected ContentValues buildValues(final RegisterPositionTransaction2 transaction) {
        ContentValues values = new ContentValues();
        // With no id, the ID key is left out of the values rather than written as NULL.
        if (transaction.getId() != null) {
            values.put("ID", transaction.getId());
        }
        values.put("POSITION_ID", transaction.getNumber());
        values.put("COMMODITY_CODE", transaction.getCode());
        values.put("COMMODITY_NAME", transaction.getName());
        // The type is stored by enum name and read back with CommodityType.valueOf, so renaming a
        // constant makes rows already stored with the old name unreadable.
        if (transaction.getProduct() == null) {
            values.putNull("COMMODITY_TYPE");
        } else {
            values.put("COMMODITY_TYPE", transaction.getProduct().name());

        }
        // Decimals are stored as the value multiplied by a scale and kept as a long; money fields
        // use TOTAL_SCALE_2B and quantity uses SCALE_3, and readPosition divides each column by
        // the same constant, so both sides must change together.
        values.put("PRICE", SqlHelper.multiplyAsLong(transaction.getPrice(), TOTAL_SCALE_2B));
        values.put("QUANTITY", SqlHelper.multiplyAsLong(transaction.getQuantity(), SCALE_3));
        values.put("SUMM", SqlHelper.multiplyAsLong(transaction.getSum(), TOTAL_SCALE_2B));
        values.put("RESULT_PRICE", SqlHelper.multiplyAsLong(transaction.getResultPrice(), TOTAL_SCALE_2B));
        values.put("RESULT_SUMM", SqlHelper.multiplyAsLong(transaction.getTotalAmount(), TOTAL_SCALE_2B));

        // A missing barcode is written as an explicit NULL.
        if (transaction.getBarcode() == null) {
            values.putNull("BARCODE");
        } else {
            values.put("BARCODE", transaction.getBarcode());
        }
        values.put("SIGN", transaction.getSign());
        values.put("MARK", transaction.getMark());
        // NULL is kept distinct from zero so that readPosition can return null for this field
        // instead of a scaled zero.
        if (transaction.getAlcoholByVolume() == null) {
            values.putNull("ALCOHOL_BY_VOLUME");
        } else {
            values.put("ALCOHOL_BY_VOLUME", SqlHelper.multiplyAsLong(transaction.getAlcoholByVolume(), SCALE_3B));
        }
        values.put("ALCOHOL_PRODUCT_KIND_CODE", transaction.getAlcoholProductKindCode());

        // Tare volume uses its own scale, SCALE_3C, and follows the same NULL rule as the alcohol
        // volume above.
        if (transaction.getTareVolume() == null) {
            values.putNull("TARE_VOLUME");
        } else {
            values.put("TARE_VOLUME", SqlHelper.multiplyAsLong(transaction.getTareVolume(), SCALE_3C));
        }
        return values;
    }

    @Override
    public Object mapRow(Cursor cursor, boolean useAllColumns, String tablePrefix) {
        return readPosition(cursor, useAllColumns, tablePrefix);
    }

    // Returns null when the row has no register-position part
    public RegisterPositionTransaction2 readPosition(Cursor cursor, boolean useAllColumns, String tablePrefix) {
        // A null or empty prefix falls back to the table's own name, which matches the aliases in
        // columnList.
        if(tablePrefix == null || tablePrefix.isEmpty()){
            tablePrefix = "TRANSACTIONS_REGISTER_POSITION";
        }

        // All indexes are resolved before the ID check, so a cursor missing any of these columns
        // throws even for rows that have no position part.
        int idIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", tablePrefix));
        int numberIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("POSITION_ID", tablePrefix));
        int codeIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("COMMODITY_CODE", tablePrefix));
        int nameIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("COMMODITY_NAME", tablePrefix));
        int productIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("COMMODITY_TYPE", tablePrefix));
        int priceIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("PRICE", tablePrefix));
        int quantityIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("QUANTITY", tablePrefix));
        int sumIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("SUMM", tablePrefix));
        int resultPriceIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("RESULT_PRICE", tablePrefix));
        int totalIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("RESULT_SUMM", tablePrefix));
        int barcodeIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("BARCODE", tablePrefix));
        int signIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("SIGN", tablePrefix));
        int markIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("MARK", tablePrefix));
        int alcoholByVolumeIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ALCOHOL_BY_VOLUME", tablePrefix));
        int alcoholProductKindCodeIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ALCOHOL_PRODUCT_KIND_CODE", tablePrefix));
        int tareVolumeIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TARE_VOLUME", tablePrefix));

        if (cursor.isNull(idIndex)) {
            return null;
        } else {
            String prod = QueryBuilder.getNullableString(cursor, productIndex);

            // A NULL or empty stored type gives a null CommodityType; any other text that names no
            // constant makes valueOf throw IllegalArgumentException.
            CommodityType must = (prod != null && !prod.isEmpty()) ? CommodityType.valueOf(prod) : null;

            // Arguments follow the constructor's order, which takes mark before sign, unlike the
            // column order; each scaled long is divided by the scale used for it in buildValues.
            return new RegisterPositionTransaction2(cursor.getLong(idIndex),
                    cursor.getInt(numberIndex),
                    cursor.getString(codeIndex),
                    cursor.getString(nameIndex),
                    SqlHelper.divideAsDecimal(cursor.getLong(priceIndex), TOTAL_SCALE_2B),
                    SqlHelper.divideAsDecimal(cursor.getLong(quantityIndex), SCALE_3),
                    SqlHelper.divideAsDecimal(cursor.getLong(sumIndex), TOTAL_SCALE_2B),
                    SqlHelper.divideAsDecimal(cursor.getLong(resultPriceIndex), TOTAL_SCALE_2B),
                    SqlHelper.divideAsDecimal(cursor.getLong(totalIndex), TOTAL_SCALE_2B),
                    cursor.getString(barcodeIndex),
                    cursor.getString(markIndex),
                    cursor.getInt(signIndex),
                    must,
                    cursor.isNull(alcoholByVolumeIndex) ? null : SqlHelper.divideAsDecimal(cursor.getLong(alcoholByVolumeIndex), SCALE_3B),
                    cursor.getLong(alcoholProductKindCodeIndex),
                    cursor.isNull(tareVolumeIndex) ? null : SqlHelper.divideAsDecimal(cursor.getLong(tareVolumeIndex), SCALE_3C));
        }
    }

    @Override
    public String getTableName() {
        return "TRANSACTIONS_REGISTER_POSITION";
    }

    @Override
    public List<String> getWhereColumns(QueryBase query) {
        // Starts from the superclass conditions; the ones below are added only for a
        // RegisterPositionOperation.
        List<String> list = super.getWhereColumns(query);
        if (query instanceof RegisterPositionOperation) {
            RegisterPositionOperation opu = (RegisterPositionOperation) query;
            // The MARK column is matched against opu.price and SUMM against opu.discount; a null
            // result from conditionToSql adds no condition.
            String markCondition = QueryBuilder.conditionToSql(getTableName() + ".MARK", opu.price);
            if (markCondition != null) {
                list.add(markCondition);
            }
            String summCondition = QueryBuilder.conditionToSql(getTableName() + ".SUMM", opu.discount);
            if (summCondition != null) {
                list.add(summCondition);
            }
            // The commodity conditions come last, after the mark and sum conditions.
            list.addAll(filterHelper.getWhereColumns(opu.terminal));
        }

        return list;
    }

    @Override
    public List<String> getSelectColumns(QueryBase query) {
        List<String> list = super.getSelectColumns(query);

        if (query instanceof RegisterPositionOperation) {
            RegisterPositionOperation opu = (RegisterPositionOperation) query;
            // Arguments are collected for price, then discount, then the commodity filter, the
            // same order in which getWhereColumns adds the matching conditions, so both methods
            // should keep that order.
            QueryBuilder.collectArguments(list, opu.price);
            QueryBuilder.collectArguments(list, opu.discount);
            list.addAll(filterHelper.getSelectColumns(opu.terminal));
        }
        return list;
    }
}
