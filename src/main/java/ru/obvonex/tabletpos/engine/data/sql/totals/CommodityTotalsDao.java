/*
 * Computes quantity and money totals over the COMMODITY table with aggregate SQL instead of
 * mapping single rows. findTotal runs TOTAL_SQL through the inherited query path, borrowing
 * CommodityDao's WHERE clauses and arguments so the same commodity filters narrow the sums. wrap
 * turns the aggregate row into a TotalsRecord. getTotal and getTotalByParent run fixed raw queries
 * that sum only non-group items, at the root level or under one parent, and read the money total
 * directly.
 */
package ru.obvonex.tabletpos.engine.data.sql.totals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.List;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.core.BaseQuery;
import ru.obvonex.tabletpos.engine.core.CursorIterator;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.commodity.CommodityDao;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.service.PriceService;
import ru.obvonex.tabletpos.engine.report.record.TotalsRecord;

public class CommodityTotalsDao extends BaseQuery implements PriceService {

    /**
     * QUANTITY is stored scaled by SCALE_3 (readCommodityTotal divides it back), so dividing
     * the product by it in SQL removes the quantity scale; the sum is then read at TOTAL_SCALE_2B.
     */
    private static final String TOTAL_SQL = "select " +
            "SUM(QUANTITY) as TOTAL_QUANTITY, " +
            "SUM(QUANTITY * PRICE_OUT) / " + SCALE_3 + " as TOTAL_SUMM" +
            " from COMMODITY";
    /**
     * Sums only items directly under one parent; IS_GROUP = 0 leaves group rows out, and items in
     * nested subgroups are not counted.
     */
    public static final String TOTAL_BY_PARENT_SQL = "select SUM(QUANTITY * PRICE_OUT) / "
            + SCALE_3 + " as TOTAL_SUMM from COMMODITY where PARENT_ID = ? "
            + " AND COMMODITY.IS_GROUP = 0";
    /**
     * Same sum for items with no parent; this is what getTotal returns, not a sum over the whole
     * table.
     */
    public static final String TOTAL_ROOT_SQL = "select SUM(QUANTITY * PRICE_OUT) / "
            + SCALE_3 + " as TOTAL_SUMM from COMMODITY where PARENT_ID is null"
            + " AND COMMODITY.IS_GROUP = 0";
    /**
     * Supplies the WHERE clauses and arguments that filter findTotal.
     */
    private CommodityDao commodityDao;

    @Override
    public Object mapRow(Cursor cursor, boolean shallow, String alias) {
        return readCommodityTotal(cursor, shallow, alias);
    }

    public CommodityTotalsDao(TransactionManager transactionManager, CommodityDao commodityDao) {
        super(transactionManager);
        this.commodityDao = commodityDao;
    }

    @Override
    public BigDecimal getTotalByParent(Long id) {
        // A null id returns null without querying; the root level is served by getTotal instead.
        if (id != null) {
            SQLiteDatabase db = connection.getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(TOTAL_BY_PARENT_SQL, new String[]{String.valueOf(id)});
                // An aggregate query without GROUP BY returns one row, so moveToFirst succeeds
                // whenever a cursor comes back, and TOTAL_SUMM is read at TOTAL_SCALE_2B.
                if (cursor != null && cursor.moveToFirst())
                    return SqlHelper.divideAsDecimal(cursor.getLong(cursor.getColumnIndexOrThrow("TOTAL_SUMM")), TOTAL_SCALE_2B);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    @Override
    public BigDecimal getTotal() {
        // Unlike findTotal, no criteria apply here: TOTAL_ROOT_SQL is run as is with no arguments.
        SQLiteDatabase db = connection.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(TOTAL_ROOT_SQL, new String[]{});
            if (cursor != null && cursor.moveToFirst())
                return SqlHelper.divideAsDecimal(cursor.getLong(cursor.getColumnIndexOrThrow("TOTAL_SUMM")), TOTAL_SCALE_2B);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public TotalsRecord readCommodityTotal(Cursor cursor, boolean shallow, String alias) {
        // Needs both TOTAL_QUANTITY and TOTAL_SUMM, which only TOTAL_SQL selects; the parent and
        // root queries return just TOTAL_SUMM and are read directly. Quantity is unscaled by
        // SCALE_3 and the sum by TOTAL_SCALE_2B.
        int idxTotalQuantity = cursor.getColumnIndexOrThrow("TOTAL_QUANTITY");
        int idxTotalSumm = cursor.getColumnIndexOrThrow("TOTAL_SUMM");

        return new TotalsRecord(SqlHelper.divideAsDecimal(cursor.getLong(idxTotalQuantity), SCALE_3),
                SqlHelper.divideAsDecimal(cursor.getLong(idxTotalSumm), TOTAL_SCALE_2B));
    }

    @Override
    public TotalsRecord findTotal(QueryBase criteria) {
        Cursor2<TotalsRecord> rs = this.query(TOTAL_SQL, criteria, false, null, null);
        // Returns the first record from the cursor, the aggregate row, or null when no cursor
        // comes back.
        return rs != null ? rs.next() : null;
    }

    @Override
    public List<String> getWhereColumns(QueryBase criteria) {
        List<String> result = super.getWhereColumns(criteria);
        // Appends CommodityDao's clauses so any commodity filter in criteria also limits the
        // totals; getSelectColumns adds the matching arguments the same way.
        result.addAll(this.commodityDao.getWhereColumns(criteria));
        return result;
    }

    @Override
    public List<String> getSelectColumns(QueryBase criteria) {
        List<String> result = super.getSelectColumns(criteria);
        result.addAll(this.commodityDao.getSelectColumns(criteria));
        return result;
    }

    @Override
    public Cursor2<TotalsRecord> wrap(Cursor cursor, boolean shallow) {
        return new CursorIterator<TotalsRecord>(cursor, shallow) {
            @Override
            public TotalsRecord getCurrent() {
                return readTotal();
            }

            public TotalsRecord readTotal() {
                // The alias is null because TOTAL_QUANTITY and TOTAL_SUMM are plain column names
                // in TOTAL_SQL.
                return readCommodityTotal(this.cursor, this.closeOnEnd, null);
            }

            @Override
            public long getCurrentId() {
                // Aggregate rows carry no ID, so every record reports 0.
                return 0;
            }
        };
    }
}
