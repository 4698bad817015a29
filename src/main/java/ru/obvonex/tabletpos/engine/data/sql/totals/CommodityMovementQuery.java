/*
 * Reads commodity movement rows as SaleRecords in three forms. findByFilters returns individual
 * movements with their commodity and document, findSorted returns per-commodity sums of income,
 * outcome and ending quantity, and findBy returns one total row across all commodities. Each form
 * selects different columns. readMovement tells the forms apart by checking which columns exist
 * and derives whichever quantities the row lacks. getWhereColumns and getSelectColumns extend the
 * base hooks with the commodity conditions taken from the filter's bank and with the period
 * condition and its values.
 */
package ru.obvonex.tabletpos.engine.data.sql.totals;

import android.database.Cursor;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import ru.obvonex.common.QuantityMath;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.service.ReportQueryHolder;
import ru.obvonex.tabletpos.engine.service.SalesService;
import ru.obvonex.tabletpos.engine.core.BaseQuery;
import ru.obvonex.tabletpos.engine.core.CursorIterator;
import ru.obvonex.tabletpos.engine.core.OrderExpression;
import ru.obvonex.tabletpos.engine.core.RawExpression;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.commodity.CommodityDao;
import ru.obvonex.tabletpos.engine.database.documents.DocumentTable;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.document.Document2;
import ru.obvonex.tabletpos.engine.report.record.SaleRecord;

public class CommodityMovementQuery extends BaseQuery<SaleRecord> implements SalesService {

    /**
     * Reads the embedded commodity columns and supplies the commodity filter parts; documentMapper
     * reads the embedded document columns.
     */
    private CommodityDao commodityMapper;
    private DocumentTable documentMapper;

    public CommodityMovementQuery(TransactionManager manager, CommodityDao commodityMapper, DocumentTable documentMapper) {
        super(manager);
        this.commodityMapper = commodityMapper;
        this.documentMapper = documentMapper;
    }

    /**
     * Commodity and document columns are included through each DAO's column list, so readMovement
     * can build the related objects from the same row. The LEFT JOINs keep movements whose
     * commodity or document is missing. The code is aliased REPORT_COMMODITY_CODE to keep it apart
     * from the commodity's own columns.
     */
    public static final String movementSelect = "select " +
            "COMMODITY_MOVEMENT.DATE, " +
            "COMMODITY_MOVEMENT.COMMODITY_CODE as REPORT_COMMODITY_CODE, " +
            "COMMODITY_MOVEMENT.DOCUMENT_ID, " +
            "COMMODITY_MOVEMENT.BEGINNING_QUANTITY, " +
            "COMMODITY_MOVEMENT.QUANTITY, " +
            CommodityDao.COLUMNS + ", " +
            DocumentTable.COLUMNS +
            " from COMMODITY_MOVEMENT" +
            QueryBuilder.leftJoin("COMMODITY_MOVEMENT", "COMMODITY_CODE", "COMMODITY", "CODE") +
            QueryBuilder.leftJoin("COMMODITY_MOVEMENT", "DOCUMENT_ID", "DOCUMENTS", "ID");
    /**
     * Positive quantities add to INCOME and negative ones to OUTCOME, which stays negative here.
     * The text has no GROUP BY; findSorted supplies grouping by commodity code, and
     * endingTotalsSelect adds its own.
     */
    public static final String movementSummarySelect = "select " +
            "sum(CASE WHEN COMMODITY_MOVEMENT.QUANTITY > 0 THEN COMMODITY_MOVEMENT.QUANTITY ELSE 0 END ) as INCOME" +
            ", sum(CASE WHEN COMMODITY_MOVEMENT.QUANTITY < 0 THEN COMMODITY_MOVEMENT.QUANTITY ELSE 0 END ) as OUTCOME" +
            ", COMMODITY_MOVEMENT.BEGINNING_QUANTITY + COMMODITY_MOVEMENT.QUANTITY as ENDING_QUANTITY" +
            ", COMMODITY_MOVEMENT.COMMODITY_CODE as REPORT_COMMODITY_CODE" +
            ", " + CommodityDao.COLUMNS +
            " from COMMODITY_MOVEMENT" +
            QueryBuilder.leftJoin("COMMODITY_MOVEMENT", "COMMODITY_CODE", "COMMODITY", "CODE");
    /**
     * The inner query yields one row per commodity, and the outer query sums those rows into a
     * single row. %1$s receives the where clause text built in findBy.
     */
    public static final String endingTotalsSelect = "select sum(INCOME) as INCOME, sum(OUTCOME) as OUTCOME, sum(ENDING_QUANTITY) as ENDING_QUANTITY from (" + movementSummarySelect + " WHERE (%1$s) GROUP BY COMMODITY_MOVEMENT.COMMODITY_CODE)";


    @Override
    public SaleRecord mapRow(Cursor cursor, boolean closeCursor, String prefix) {
        return readMovement(cursor, closeCursor, prefix);
    }

    @Override
    public Cursor2<SaleRecord> findByFilters(QueryBase filter, Value... sort) {
        return query(movementSelect, filter, false, null, null, sort);
    }

    @Override
    public Cursor2<SaleRecord> findSorted(QueryBase filter, Value... sort) {
        // Grouping by commodity code is what turns the summary sums into one row per commodity.
        return query(movementSummarySelect, filter, false, getCommodityGrouping().toString(), null, sort);
    }

    @Override
    public Cursor2<SaleRecord> findBy(QueryBase filter) {
        String whereClause = whereClause(filter);
        // The where text is put into the SQL by formatting, while toArgs supplies the values for
        // its placeholders.
        return query(String.format(endingTotalsSelect, whereClause != null ? whereClause : ""), toArgs(filter), true);
    }

    public SaleRecord readMovement(Cursor cursor, boolean closeCursor, String prefix) {
        int DATE_COLUMN_INDEX = cursor.getColumnIndex(QueryBuilder.prefixColumn("DATE", prefix));
        int REPORT_COMMODITY_CODE_INDEX = cursor.getColumnIndex(QueryBuilder.prefixColumn("REPORT_COMMODITY_CODE", prefix));
        int DOCUMENT_ID_INDEX = cursor.getColumnIndex(QueryBuilder.prefixColumn("DOCUMENT_ID", prefix));
        int BEGINNING_QUANTITY_INDEX = cursor.getColumnIndex(QueryBuilder.prefixColumn("BEGINNING_QUANTITY", prefix));
        int QUANTITY_INDEX = cursor.getColumnIndex(QueryBuilder.prefixColumn("QUANTITY", prefix));
        int INCOME_INDEX = cursor.getColumnIndex(QueryBuilder.prefixColumn("INCOME", prefix));
        int OUTCOME_INDEX = cursor.getColumnIndex(QueryBuilder.prefixColumn("OUTCOME", prefix));
        int ENDING_QUANTITY_INDEX = cursor.getColumnIndex(QueryBuilder.prefixColumn("ENDING_QUANTITY", prefix));

        Commodity commodity = null;
        Document2 document = null;
        // Related objects are read only when closeCursor is false and the row has the matching
        // column. Summary rows carry the code but no DOCUMENT_ID, and total rows carry neither.
        // The nested readers use the fixed prefixes COMMODITY and DOCUMENTS whatever prefix is
        // passed in.
        if (!closeCursor) {
            if (REPORT_COMMODITY_CODE_INDEX != -1)
                commodity = commodityMapper.readCommodity(cursor, true, "COMMODITY");
            if (DOCUMENT_ID_INDEX != -1)
                document = documentMapper.readDocument(cursor, true, "DOCUMENTS");
        }

        // If a row matches neither column set, these zero defaults stay in place.
        BigDecimal beginning = BigDecimal.ZERO;
        BigDecimal quantity = BigDecimal.ZERO;
        BigDecimal income = BigDecimal.ZERO;
        BigDecimal outcome = BigDecimal.ZERO;
        BigDecimal ending = BigDecimal.ZERO;

        Date date = DATE_COLUMN_INDEX != -1 ? SqlHelper.parseSqlDate(cursor.getString(DATE_COLUMN_INDEX)) : null;
        String code = REPORT_COMMODITY_CODE_INDEX != -1 ? cursor.getString(REPORT_COMMODITY_CODE_INDEX) : null;

        // Per-movement rows carry a beginning quantity and a signed change; grouped rows carry totals
        if (BEGINNING_QUANTITY_INDEX != -1 && QUANTITY_INDEX != -1) {
            // Example: beginning 5.000 and quantity -2.000 give income 0, outcome 2.000 and ending
            // 3.000. A quantity of exactly zero takes the outcome branch and gives 0.
            beginning = SqlHelper.divideAsDecimal(cursor.getLong(BEGINNING_QUANTITY_INDEX), SCALE_3);
            quantity = SqlHelper.divideAsDecimal(cursor.getLong(QUANTITY_INDEX), SCALE_3);
            income = BigDecimal.ZERO;
            outcome = BigDecimal.ZERO;
            if (quantity.compareTo(BigDecimal.ZERO) > 0) income = quantity;
            else outcome = quantity.abs();
            ending = QuantityMath.addQuantity(beginning, quantity);
        } else if (INCOME_INDEX != -1 && OUTCOME_INDEX != -1 && ENDING_QUANTITY_INDEX != -1) {
            // The beginning quantity is worked back from the totals. Ending 10.000, income 4.000
            // and OUTCOME -3.000 (made 3.000 by abs) give a beginning of 10 - (4 - 3) = 9.000.
            ending = SqlHelper.divideAsDecimal(cursor.getLong(ENDING_QUANTITY_INDEX), SCALE_3);
            income = SqlHelper.divideAsDecimal(cursor.getLong(INCOME_INDEX), SCALE_3);
            outcome = SqlHelper.divideAsDecimal(cursor.getLong(OUTCOME_INDEX), SCALE_3).abs();
            beginning = QuantityMath.subtractQuantity(ending, QuantityMath.addQuantity(income, outcome.negate()));
        }

        return new SaleRecord(date, code, commodity, document, beginning, income, outcome, ending);
    }

    /**
     * Adds the commodity filter columns taken from bank. The movement date column is added only
     * when the period yields a condition for it.
     */
    @Override
    public List<String> getWhereColumns(QueryBase queryBase) {
        List<String> columns = super.getWhereColumns(queryBase);
        if (queryBase instanceof ReportQueryHolder) {
            ReportQueryHolder filter = (ReportQueryHolder) queryBase;
            // The commodity conditions are added before the period condition, and getSelectColumns
            // adds its values in the same order.
            columns.addAll(commodityMapper.getWhereColumns(filter.bank));

            String column = QueryBuilder.conditionToSql("COMMODITY_MOVEMENT.DATE", filter.period);
            if (column != null) {
                columns.add(column);
            }
        }
        return columns;
    }

    @Override
    public List<String> getSelectColumns(QueryBase queryBase) {
        List<String> columns = super.getSelectColumns(queryBase);
        if (queryBase instanceof ReportQueryHolder) {
            ReportQueryHolder filter = (ReportQueryHolder) queryBase;
            columns.addAll(commodityMapper.getSelectColumns(filter.bank));
            // Adds the period's argument values after the commodity ones, in the same order as the
            // conditions in getWhereColumns.
            QueryBuilder.collectArguments(columns, filter.period);
        }
        return columns;
    }

    @Override
    public Cursor2<SaleRecord> wrap(Cursor cursor, boolean closeCursor) {
        return new CursorIterator<SaleRecord>(cursor, closeCursor) {
            @Override
            public SaleRecord getCurrent() {
                return readCurrent();
            }

            @Override
            public long getCurrentId() {
                // Movement rows are reported with id 0, whatever the row.
                return 0;
            }

            public SaleRecord readCurrent() {
                return readMovement(cursor, closeCursor, null);
            }
        };
    }

    @Override
    public Value getFilter() {
        // Orders the filter by commodity code, while getSort orders by movement date.
        return new OrderExpression("COMMODITY_MOVEMENT.COMMODITY_CODE");
    }

    @Override
    public Value getSort() {
        return new OrderExpression("COMMODITY_MOVEMENT.DATE");
    }

    public ru.obvonex.tabletpos.engine.data.query.Value getCommodityGrouping() {
        // findSorted uses this raw expression, as text, for the GROUP BY.
        return new RawExpression("COMMODITY_MOVEMENT.COMMODITY_CODE");
    }

}
