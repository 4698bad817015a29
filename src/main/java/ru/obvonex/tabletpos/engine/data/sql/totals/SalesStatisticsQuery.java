/*
 * Computes gross-profit figures for sale and payback documents closed in a date range: the sales
 * amount and a procurement cost taken from acceptance documents. The cost uses either a
 * per-commodity price or an average acceptance price. queryStatistics chooses one of three SQL
 * templates by grouping mode, formats begin, end and an optional filter clause into it, and runs
 * it. readStatistics turns each result row into a TaxRecord. queryStatistics stores the
 * procurement mode on the instance and readStatistics reads it, so rows are valued with the mode
 * of the latest query call on this object.
 */
package ru.obvonex.tabletpos.engine.data.sql.totals;

import android.database.Cursor;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.filter2.DocumentFilter;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.service.TaxService;
import ru.obvonex.tabletpos.engine.core.BaseQuery;
import ru.obvonex.tabletpos.engine.core.CursorIterator;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.commodity.CommodityDao;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.engine.filter.GrossProfitReportFilter;
import ru.obvonex.tabletpos.engine.report.record.TaxRecord;

public class SalesStatisticsQuery extends BaseQuery implements TaxService {
    /**
     * Yields one row for the whole range. %1$s and %2$s take begin and end, and %3$s takes the
     * extra filter clause or nothing. SIGN is multiplied into every position, and quantity times
     * price is divided by SCALE_3 because QUANTITY is scaled by it. The PROCUREMENT_PRICE subquery
     * groups acceptances closed up to end by commodity. AVERAGE_PRICE takes result sum times 10000
     * over quantity for acceptances closed since begin, adds 5 and divides by 10, which rounds off
     * the last digit. With integer sums 1000 and 3 it gives (3333333+5)/10 = 333333.
     */
    private static final String TOTALS_QUERY =
            "SELECT " +

                    "Sum(TRANSACTIONS_REGISTER_POSITION.RESULT_SUMM * TRANSACTIONS_REGISTER_POSITION.SIGN) as SALE, " +
                    "Sum(TRANSACTIONS_REGISTER_POSITION.QUANTITY * TRANSACTIONS_REGISTER_POSITION.SIGN * PROCUREMENT_PRICE.PRICE) / " + SCALE_3.toPlainString() + " as PROCUREMENT, " +
                    "Sum(case when PROCUREMENT_PRICE.AVERAGE_PRICE is null then TRANSACTIONS_REGISTER_POSITION.QUANTITY * TRANSACTIONS_REGISTER_POSITION.SIGN * PROCUREMENT_PRICE.PRICE " +
                    "else TRANSACTIONS_REGISTER_POSITION.QUANTITY * TRANSACTIONS_REGISTER_POSITION.SIGN * PROCUREMENT_PRICE.AVERAGE_PRICE end) / " + SCALE_3.toPlainString() + " as AVERAGE_PROCUREMENT " +
                    "FROM DOCUMENTS" +

                    // join transactions
                    QueryBuilder.innerJoin("DOCUMENTS", "ID", "TRANSACTIONS", "DOCUMENT_ID") +
                    QueryBuilder.innerJoin("TRANSACTIONS", "ID", "TRANSACTIONS_REGISTER_POSITION", "ID") +
                    QueryBuilder.innerJoin("TRANSACTIONS_REGISTER_POSITION", "COMMODITY_CODE", "COMMODITY", "CODE") +

                    // Join procurement price and average procurement price

                    " LEFT JOIN (SELECT TRANSACTIONS_REGISTER_POSITION.COMMODITY_CODE as COMMODITY_CODE, TRANSACTIONS_REGISTER_POSITION.PRICE as PRICE, " +
                    "(SUM( " +
                    "CASE " +
                    "WHEN DOCUMENTS.CLOSE_DATE >= '%1$s' " + // begin
                    "THEN TRANSACTIONS_REGISTER_POSITION.RESULT_SUMM " +
                    "ELSE 0 END ) * 10000 / " +
                    "SUM( " +
                    "CASE " +
                    "WHEN DOCUMENTS.CLOSE_DATE>= '%1$s' " + // begin
                    "THEN TRANSACTIONS_REGISTER_POSITION.QUANTITY " +
                    "ELSE 0 END ) + 5) / 10 as AVERAGE_PRICE " +
                    "FROM DOCUMENTS" +
                    // join transactions
                    QueryBuilder.innerJoin("DOCUMENTS", "ID", "TRANSACTIONS", "DOCUMENT_ID") +
                    QueryBuilder.innerJoin("TRANSACTIONS", "ID", "TRANSACTIONS_REGISTER_POSITION", "ID") +

                    // filter
                    " WHERE DOCUMENTS.TYPE = '" + DocType.ACCEPT.name() + "' " +
                    "AND DOCUMENTS.CLOSE_DATE <= '%2$s' " + // end
                    "GROUP BY " +
                    "TRANSACTIONS_REGISTER_POSITION.COMMODITY_CODE" +

                    // last join
                    ") PROCUREMENT_PRICE ON PROCUREMENT_PRICE.COMMODITY_CODE = COMMODITY.CODE " +

                    "WHERE (DOCUMENTS.TYPE = '" + DocType.SELL.name() + "' OR DOCUMENTS.TYPE = '" + DocType.PAYBACK.name() + "') " +
                    "AND DOCUMENTS.CLOSE_DATE BETWEEN '%1$s' AND '%2$s' %3$s";       // begin, end, filter

    /**
     * Per-day series. TEMP_DATE, which queryStatistics fills just before this runs, supplies one
     * row per day. The per-day sums are left-joined onto those rows, so days without sales still
     * appear, with null SALE and cost columns. Rows come back in ascending date order and carry no
     * QUANTITY or commodity columns. When no acceptance closed since begin, the average's divisor
     * is zero, SQLite yields NULL and the outer CASE falls back to PRICE. PRICE is a bare column
     * beside aggregates, so SQLite takes it from one row of each commodity group.
     */
    private static final String DAILY_SERIES_QUERY =
            "SELECT SALE, PROCUREMENT, AVERAGE_PROCUREMENT, TEMP_DATE.DATE AS DATE " +
                    "FROM TEMP_DATE " +
                    "LEFT JOIN (" +
                    "SELECT DATE(DOCUMENTS.CLOSE_DATE) as DATE, " +

                    "Sum(TRANSACTIONS_REGISTER_POSITION.RESULT_SUMM * TRANSACTIONS_REGISTER_POSITION.SIGN) as SALE, " +
                    "Sum(TRANSACTIONS_REGISTER_POSITION.QUANTITY * TRANSACTIONS_REGISTER_POSITION.SIGN * PROCUREMENT_PRICE.PRICE) / " + SCALE_3.toPlainString() + " as PROCUREMENT, " +
                    "Sum(case when PROCUREMENT_PRICE.AVERAGE_PRICE is null then TRANSACTIONS_REGISTER_POSITION.QUANTITY * TRANSACTIONS_REGISTER_POSITION.SIGN * PROCUREMENT_PRICE.PRICE " +
                    "else TRANSACTIONS_REGISTER_POSITION.QUANTITY * TRANSACTIONS_REGISTER_POSITION.SIGN * PROCUREMENT_PRICE.AVERAGE_PRICE end) / " + SCALE_3.toPlainString() + " as AVERAGE_PROCUREMENT " +
                    "FROM DOCUMENTS" +

                    // join transactions
                    QueryBuilder.innerJoin("DOCUMENTS", "ID", "TRANSACTIONS", "DOCUMENT_ID") +
                    QueryBuilder.innerJoin("TRANSACTIONS", "ID", "TRANSACTIONS_REGISTER_POSITION", "ID") +
                    QueryBuilder.innerJoin("TRANSACTIONS_REGISTER_POSITION", "COMMODITY_CODE", "COMMODITY", "CODE") +

                    // Join procurement price and average procurement price

                    " LEFT JOIN (SELECT TRANSACTIONS_REGISTER_POSITION.COMMODITY_CODE as COMMODITY_CODE, TRANSACTIONS_REGISTER_POSITION.PRICE as PRICE, " +
                    "(SUM( " +
                    "CASE " +
                    "WHEN DOCUMENTS.CLOSE_DATE >= '%1$s' " + // begin
                    "THEN TRANSACTIONS_REGISTER_POSITION.RESULT_SUMM " +
                    "ELSE 0 END ) * 10000 / " +
                    "SUM( " +
                    "CASE " +
                    "WHEN DOCUMENTS.CLOSE_DATE>= '%1$s' " + // begin
                    "THEN TRANSACTIONS_REGISTER_POSITION.QUANTITY " +
                    "ELSE 0 END ) + 5) / 10 as AVERAGE_PRICE " +
                    "FROM DOCUMENTS" +
                    // join transactions
                    QueryBuilder.innerJoin("DOCUMENTS", "ID", "TRANSACTIONS", "DOCUMENT_ID") +
                    QueryBuilder.innerJoin("TRANSACTIONS", "ID", "TRANSACTIONS_REGISTER_POSITION", "ID") +

                    // filter
                    " WHERE DOCUMENTS.TYPE = '" + DocType.ACCEPT.name() + "' " +
                    "AND DOCUMENTS.CLOSE_DATE <= '%2$s' " + // end
                    "GROUP BY " +
                    "TRANSACTIONS_REGISTER_POSITION.COMMODITY_CODE" +

                    // last join
                    ") PROCUREMENT_PRICE ON PROCUREMENT_PRICE.COMMODITY_CODE = COMMODITY.CODE " +

                    "WHERE (" + "DOCUMENTS.TYPE = '" + DocType.SELL.name() + "' OR DOCUMENTS.TYPE = '" + DocType.PAYBACK.name() + "') " +
                    "AND DOCUMENTS.CLOSE_DATE BETWEEN '%1$s' AND '%2$s' %3$s " + // begin, end, filter
                    "GROUP BY Date(DOCUMENTS.CLOSE_DATE) ) RESULT_TABLE ON RESULT_TABLE.DATE = DATE(TEMP_DATE.DATE) " +
                    "ORDER BY TEMP_DATE.DATE ASC";

    /**
     * Per day and per commodity. It adds a summed QUANTITY and the CommodityDao columns so
     * readStatistics can also build a Commodity. It groups by calendar day and commodity code and
     * sorts by both in ascending order. DATE is the bare CLOSE_DATE, so it holds the close time of
     * one document in the group rather than a truncated day.
     */
    private static final String DAILY_COMMODITY_QUERY =
            "SELECT " +
                    "DOCUMENTS.CLOSE_DATE as DATE, " +
                    "Sum(TRANSACTIONS_REGISTER_POSITION.QUANTITY * TRANSACTIONS_REGISTER_POSITION.SIGN) as QUANTITY, " +

                    "Sum(TRANSACTIONS_REGISTER_POSITION.RESULT_SUMM * TRANSACTIONS_REGISTER_POSITION.SIGN) as SALE, " +
                    "Sum(TRANSACTIONS_REGISTER_POSITION.QUANTITY * TRANSACTIONS_REGISTER_POSITION.SIGN * PROCUREMENT_PRICE.PRICE) / " + SCALE_3.toPlainString() + " as PROCUREMENT, " +
                    "Sum(case when PROCUREMENT_PRICE.AVERAGE_PRICE is null then TRANSACTIONS_REGISTER_POSITION.QUANTITY * TRANSACTIONS_REGISTER_POSITION.SIGN * PROCUREMENT_PRICE.PRICE " +
                    "else TRANSACTIONS_REGISTER_POSITION.QUANTITY * TRANSACTIONS_REGISTER_POSITION.SIGN * PROCUREMENT_PRICE.AVERAGE_PRICE end) / " + SCALE_3.toPlainString() + " as AVERAGE_PROCUREMENT, " +

                    CommodityDao.COLUMNS +
                    " FROM DOCUMENTS" +

                    // join transactions
                    QueryBuilder.innerJoin("DOCUMENTS", "ID", "TRANSACTIONS", "DOCUMENT_ID") +
                    QueryBuilder.innerJoin("TRANSACTIONS", "ID", "TRANSACTIONS_REGISTER_POSITION", "ID") +
                    QueryBuilder.innerJoin("TRANSACTIONS_REGISTER_POSITION", "COMMODITY_CODE", "COMMODITY", "CODE") +

                    // Join procurement price and average procurement price

                    " LEFT JOIN (SELECT TRANSACTIONS_REGISTER_POSITION.COMMODITY_CODE as COMMODITY_CODE, TRANSACTIONS_REGISTER_POSITION.PRICE as PRICE, " +
                    "(SUM( " +
                    "CASE " +
                    "WHEN DOCUMENTS.CLOSE_DATE >= '%1$s' " + // begin
                    "THEN TRANSACTIONS_REGISTER_POSITION.RESULT_SUMM " +
                    "ELSE 0 END ) * 10000 / " +
                    "SUM( " +
                    "CASE " +
                    "WHEN DOCUMENTS.CLOSE_DATE>= '%1$s' " + // begin
                    "THEN TRANSACTIONS_REGISTER_POSITION.QUANTITY " +
                    "ELSE 0 END ) + 5) / 10 as AVERAGE_PRICE " +
                    "FROM DOCUMENTS" +
                    // join transactions
                    QueryBuilder.innerJoin("DOCUMENTS", "ID", "TRANSACTIONS", "DOCUMENT_ID") +
                    QueryBuilder.innerJoin("TRANSACTIONS", "ID", "TRANSACTIONS_REGISTER_POSITION", "ID") +

                    // filter
                    " WHERE DOCUMENTS.TYPE = '" + DocType.ACCEPT.name() + "' " +
                    "AND DOCUMENTS.CLOSE_DATE <= '%2$s' " + // end
                    "GROUP BY " +
                    "TRANSACTIONS_REGISTER_POSITION.COMMODITY_CODE" +

                    // last join
                    ") PROCUREMENT_PRICE ON PROCUREMENT_PRICE.COMMODITY_CODE = COMMODITY.CODE " +

                    "WHERE (DOCUMENTS.TYPE = '" + DocType.SELL.name() + "' OR DOCUMENTS.TYPE = '" + DocType.PAYBACK.name() + "') " +
                    "AND DOCUMENTS.CLOSE_DATE BETWEEN '%1$s' AND '%2$s' %3$s " + // begin, end, filter
                    "GROUP BY Date(DOCUMENTS.CLOSE_DATE), COMMODITY.CODE " +
                    "ORDER BY Date(DOCUMENTS.CLOSE_DATE) ASC, COMMODITY.CODE ASC";

    /**
     * Reads commodity columns from result rows and supplies the WHERE fragments and argument
     * values for the filter.
     */
    private CommodityDao commodityReader;
    /**
     * Set by each queryStatistics call and read by readStatistics for every row. It must be
     * non-null before any row is read. Running a new query on this instance changes how the rows
     * of an earlier cursor are valued.
     */
    private GrossProfitReportFilter.ProcurementPriceMode procurementMode;

    /**
     * Delegates to readStatistics. The prefix is passed on, but readStatistics looks up the sum
     * columns by fixed names.
     */
    @Override
    public Object mapRow(Cursor cursor, boolean closeCursor, String prefix) {
        return readStatistics(cursor, closeCursor, prefix);
    }

    public SalesStatisticsQuery(TransactionManager transactionManager, CommodityDao commodityDao) {
        super(transactionManager);
        this.commodityReader = commodityDao;
    }

    /**
     * A null groupBy selects the single totals row, DATE_AND_COMMODITY selects per-day,
     * per-commodity rows, and any other mode selects the per-day series. Begin and end are
     * formatted into the SQL text, while the filter values are passed as arguments.
     */
    @Override
    public Cursor2<TaxRecord> queryStatistics(Date begin, Date end, GrossProfitReportFilter.ProcurementPriceMode procurementMode, List<Long> categories, boolean otherGroup, String query, GrossProfitReportFilter.GroupByMode groupBy) {
        this.procurementMode = procurementMode;
        String sql;

        DocumentFilter filter = new DocumentFilter();
        // A null categories list adds no category condition. With otherGroup, a null value is
        // combined with the listed ids into one filter value.
        if (categories != null) {
            Value categoriesValue = ValueFactory.listValue(categories);
            filter.category = otherGroup ? ValueFactory.combine(new Value[]{categoriesValue, ValueFactory.wrapValue((Object) null)}) : categoriesValue;
        }

        // Null or empty search text adds no code condition.
        if (query != null && !query.isEmpty()) {
            filter.codes = ValueFactory.stringValue(query);
        }

        if (null != groupBy) {
            if (groupBy.equals(GrossProfitReportFilter.GroupByMode.DATE_AND_COMMODITY)) {
                sql = String.format(DAILY_COMMODITY_QUERY,
                        SqlHelper.toSqlValue(begin),
                        SqlHelper.toSqlValue(end),
                        buildFilterClause(filter));
            } else {
                // The series is built from the rows of TEMP_DATE, so they must be filled for this
                // range before DAILY_SERIES_QUERY runs. This write goes through the writable
                // database.
                SqlHelper.fillTempDates(connection.getWritableDatabase(), begin, end);
                sql = String.format(DAILY_SERIES_QUERY,
                        SqlHelper.toSqlValue(begin),
                        SqlHelper.toSqlValue(end),
                        buildFilterClause(filter));
            }
        } else {
            sql = String.format(TOTALS_QUERY,
                    SqlHelper.toSqlValue(begin),
                    SqlHelper.toSqlValue(end),
                    buildFilterClause(filter));
        }
        // buildFilterArgs and buildFilterClause both derive from the same filter object, so the
        // clause and its argument values describe the same conditions.
        return query(sql, buildFilterArgs(filter), false);
    }

    public TaxRecord readStatistics(Cursor cursor, boolean closeCursor, String prefix) {
        // getColumnIndex returns -1 for a column that is absent, so DATE, QUANTITY and the
        // commodity are filled only by templates that select them. The totals row gives nulls for
        // all three, and the daily series gives a date only. SALE and both cost columns are
        // required by every template.
        int dateIndex = cursor.getColumnIndex("DATE");
        int quantityIndex = cursor.getColumnIndex("QUANTITY");
        int saleIndex = cursor.getColumnIndexOrThrow("SALE");
        int procurementIndex = cursor.getColumnIndexOrThrow("PROCUREMENT");
        int averageProcurementIndex = cursor.getColumnIndexOrThrow("AVERAGE_PROCUREMENT");
        int commodityIndex = cursor.getColumnIndex(QueryBuilder.prefixColumn("ID", "COMMODITY"));
        Date date = dateIndex != -1 ? SqlHelper.parseSqlDate(cursor.getString(dateIndex)) : null;
        // The commodity is read with the DAO's table name as the prefix, matching the
        // CommodityDao.COLUMNS selected in DAILY_COMMODITY_QUERY.
        Commodity commodity = commodityIndex != -1 ? commodityReader.readCommodity(cursor, true, commodityReader.getTableName()) : null;
        BigDecimal quantity = null;
        if (quantityIndex != -1) {
            quantity = SqlHelper.divideAsDecimal(cursor.getLong(quantityIndex), SCALE_3);
        }
        // SALE and the cost columns are stored scaled by TOTAL_SCALE_2B and are divided back into
        // decimals.
        BigDecimal sales = SqlHelper.divideAsDecimal(cursor.getLong(saleIndex), TOTAL_SCALE_2B);
        BigDecimal procurement = BigDecimal.ZERO;
        // Only LAST_ACCEPT and AVERAGE_ACCEPT pick a cost column. Any other mode leaves
        // procurement at zero, so margin equals sales. For example, sales of 150.00 with an
        // average cost of 90.00 give a margin of 60.00.
        if (procurementMode.equals(GrossProfitReportFilter.ProcurementPriceMode.LAST_ACCEPT)) {
            procurement = SqlHelper.divideAsDecimal(cursor.getLong(procurementIndex), TOTAL_SCALE_2B);
        } else if (procurementMode.equals(GrossProfitReportFilter.ProcurementPriceMode.AVERAGE_ACCEPT)) {
            procurement = SqlHelper.divideAsDecimal(cursor.getLong(averageProcurementIndex), TOTAL_SCALE_2B);
        }
        BigDecimal margin = sales.subtract(procurement);

        return new TaxRecord(date, commodity, quantity, sales, procurement, margin);
    }

    @Override
    public Cursor2<TaxRecord> wrap(Cursor cursor, boolean closeCursor) {
        // Each step maps the current row through readStatistics, which values it with the
        // instance's current procurementMode.
        return new CursorIterator(cursor, closeCursor) {
            @Override
            public Object getCurrent() {
                return current();
            }

            public TaxRecord current() {
                return SalesStatisticsQuery.this.readStatistics(cursor, closeCursor, null);
            }

            // Every row reports the same id, 0.
            @Override
            public long getCurrentId() {
                return 0;
            }
        };
    }

    /**
     * Joins the DAO's conditions with AND and puts " AND  " in front, so the result can follow the
     * close-date condition at %3$s. A null or empty join returns an empty string, which leaves the
     * templates' WHERE as it is.
     */
    private String buildFilterClause(DocumentFilter filter) {
        List<String> filterClauses = commodityReader.getWhereColumns(filter);
        String filterClause = StringUtils.join(filterClauses, " AND ");
        return filterClause == null || filterClause.isEmpty() ? "" : " AND  " + filterClause;
    }

    /**
     * Argument values for the filter clause, taken from CommodityDao.getSelectColumns for the same
     * filter and returned as a String array.
     */
    private String[] buildFilterArgs(DocumentFilter filter) {
        return commodityReader.getSelectColumns(filter).toArray(new String[0]);
    }
}
