/*
 * Reads and writes barcode rows in the BARCODES table and maps each row to a CommodityGroup that
 * holds the row id, the owning Commodity and the barcode text. Filtered reads use a RangeCriteria:
 * its from value becomes a COMMODITY_ID condition and its to value a BARCODE condition, with
 * matching arguments collected in the same order. existsById3 deletes all barcodes of one
 * commodity inside a nested transaction, and matchesEmployee first reads a commodity's stored
 * barcodes and then inserts only the given codes that are missing. loadReceipts lists the gaps
 * between numbers in INTERNAL_BARCODES_WITHOUT_CRC.
 */
package ru.obvonex.tabletpos.engine.commodity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.data.filter2.NumberRange;
import ru.obvonex.tabletpos.engine.data.filter2.RangeCriteria;
import ru.obvonex.tabletpos.engine.data.filter2.ReportQuery;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.CursorIterator;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityGroup;

public class BarcodeTable extends AbstractDao<CommodityGroup> implements ReportQuery {
    /**
     * The inner join drops any barcode whose COMMODITY_ID has no matching commodity, and it adds
     * the commodity columns that readBarcode reads when the join is not skipped.
     */
    public static final String selectSql = "select BARCODES.*, " + CommodityDao.COLUMNS + " from BARCODES INNER JOIN COMMODITY ON BARCODES.COMMODITY_ID = COMMODITY.ID";
    private CommodityDao commodityTable;

    public BarcodeTable(TransactionManager transactionManager, CommodityDao commodityTable) {
        super(transactionManager);
        this.commodityTable = commodityTable;
    }

    @Override
    public String selectSql(boolean readDetails) {
        // Only readDetails false uses the joined query; true falls back to the superclass query.
        return readDetails ? super.selectSql(readDetails) : selectSql;
    }

    @Override
    public CommodityGroup mapRow(Cursor row, boolean join, String tableAlias) {
        return readBarcode(row, join, tableAlias);
    }

    @Override
    protected ContentValues toContentValues(CommodityGroup identified) {
        return toValues((CommodityGroup) identified);
    }

    protected ContentValues toValues(CommodityGroup entity) {
        ContentValues row = new ContentValues();
        // A null id or parent leaves that column out of the row entirely rather than writing a
        // null.
        if (entity.getId() != null) {
            row.put("ID", entity.getId());
        }
        row.put("BARCODE", entity.getName());
        if (entity.getParent() != null) {
            row.put("COMMODITY_ID", entity.getParent().getId());
        }
        return row;
    }

    /**
     * Returns null when the ID column is null. mapRow passes its join flag in as skipJoin, so join
     * true leaves the commodity null.
     */
    public CommodityGroup readBarcode(Cursor cursor, boolean skipJoin, String tableAlias) {
        CommodityGroup segment = null;
        Commodity commodity = null;
        // Both lookups throw if the alias-prefixed column is absent from the cursor.
        int idIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", tableAlias));
        int nameIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("BARCODE", tableAlias));
        if (!cursor.isNull(idIndex)) {
            if (!skipJoin) {
                // Commodity columns are read under the commodity table's name, not under
                // tableAlias.
                commodity = this.commodityTable.readCommodity(cursor, true, this.commodityTable.getTableName());
            }
            segment = new CommodityGroup(Long.valueOf(cursor.getLong(idIndex)), commodity, cursor.getString(nameIndex));
        }
        return segment;
    }

    @Override
    public List<String> getWhereColumns(QueryBase query) {
        List<String> whereColumns = super.getWhereColumns(query);
        if (query instanceof RangeCriteria) {
            RangeCriteria criteria = (RangeCriteria) query;
            // Each condition is added only when the criteria value yields one, so an unset from or
            // to adds no filter.
            String condition = QueryBuilder.conditionToSql(getTableName() + ".COMMODITY_ID", criteria.from);
            if (condition != null) {
                whereColumns.add(condition);
            }
            String condition2 = QueryBuilder.conditionToSql(getTableName() + ".BARCODE", criteria.to);
            if (condition2 != null) {
                whereColumns.add(condition2);
            }
        }
        return whereColumns;
    }

    @Override
    public List<String> getSelectColumns(QueryBase query) {
        List<String> selectColumns = super.getSelectColumns(query);
        if (query instanceof RangeCriteria) {
            RangeCriteria criteria = (RangeCriteria) query;
            // Arguments are collected for from and then to, the same order getWhereColumns adds
            // their conditions.
            QueryBuilder.collectArguments(selectColumns, criteria.from);
            QueryBuilder.collectArguments(selectColumns, criteria.to);
        }
        return selectColumns;
    }

    @Override
    public String getTableName() {
        return "BARCODES";
    }

    @Override
    public boolean existsById3(Long commodityId) {
        // The nested transaction is marked successful only if the delete does not throw, and it is
        // ended in finally on every path.
        boolean success = true;
        connection.beginNestedTransaction();
        try {
            // A null commodityId throws inside the try, so it is logged and the method returns
            // false.
            connection.getWritableDatabase().delete(getTableName(), "COMMODITY_ID = ?", new String[]{Long.toString(commodityId.longValue())});
            connection.markNestedSuccessful();
        } catch (Exception e) {
            Log.e("TabletPOS", e.getMessage(), e);
            success = false;
        } finally {
            connection.endNestedTransaction();
        }
        return success;
    }

    @Override
    public boolean matchesEmployee(String[] barcodes, Commodity entity) {
        boolean result = true;
        // A null or empty array returns true without touching the database.
        if (barcodes != null && barcodes.length != 0) {
            RangeCriteria criteria = new RangeCriteria();
            criteria.from = ValueFactory.wrapValue(entity.getId());
            List<String> currentName = new LinkedList<>();
            Cursor2<CommodityGroup> cursor = null;
            try {
                // Only from is set, so this reads every stored barcode of the commodity.
                cursor = query(criteria, true, new Value[0]);
                while (cursor.hasNext()) {
                    currentName.add(cursor.next().getName());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            List<CommodityGroup> toInsert = new ArrayList<>(barcodes.length);
            for (String code : barcodes) {
                // With stored codes A and B and input B, C, C, both copies of C are queued,
                // because only stored codes are compared, not earlier input codes.
                if (!currentName.contains(code)) {
                    toInsert.add(new CommodityGroup(null, entity, code));
                }
            }
            // The result is whatever insertAll reports, or true when nothing was to be inserted.
            result = insertAll(toInsert);
        }
        return result;
    }

    // Ranges of unused numbers between the existing internal barcodes
    @Override
    @SuppressLint("Recycle")
    public Cursor2<NumberRange> loadReceipts() {
        // Each number T1 is paired with the smallest larger number, and a row is kept only when
        // they are not consecutive. For 5, 6 and 10 the pair 5 and 6 is dropped and 6 and 10 gives
        // START_RANGE 7 and END_RANGE 10, the next used number. The highest number has no larger
        // partner, so no range follows it.
        Cursor cursor = connection.getReadableDatabase().rawQuery("SELECT T1.BARCODE + 1 as START_RANGE, MIN(T2.BARCODE) as END_RANGE FROM INTERNAL_BARCODES_WITHOUT_CRC as T1, INTERNAL_BARCODES_WITHOUT_CRC as T2 WHERE T1.BARCODE < T2.BARCODE GROUP BY T1.BARCODE HAVING T1.BARCODE + 1 < MIN(T2.BARCODE) ORDER BY T1.BARCODE", null);
        return new CursorIterator(cursor, true) {
            @Override
            public Object getCurrent() {
                return readRange();
            }

            public NumberRange readRange() {
                // The column indexes are looked up again for each row.
                int fromIndex = cursor.getColumnIndex("START_RANGE");
                int toIndex = cursor.getColumnIndex("END_RANGE");
                long from = cursor.getLong(fromIndex);
                long to = cursor.getLong(toIndex);
                return new NumberRange(from, to);
            }
        };
    }
}
