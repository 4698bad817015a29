/*
 * Computes payment totals, split into cash and cashless, for documents whose close date falls
 * within a range, either per calendar day or as one row for the whole range. queryDailyTotals
 * picks the SQL, formats the two dates into it and runs it. wrap turns the cursor into an iterator
 * that maps each row through readTotals, which derives cash as total minus cashless. In the daily
 * form TEMP_DATE is filled before the query, and the query joins from that table, so each date
 * stored there yields a row.
 */
package ru.obvonex.tabletpos.engine.data.sql.totals;

import android.database.Cursor;

import java.math.BigDecimal;
import java.util.Date;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.service.ShiftService;
import ru.obvonex.tabletpos.engine.core.BaseQuery;
import ru.obvonex.tabletpos.engine.core.CursorIterator;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.engine.report.record.AmountRecord;

public class CashlessTotalsQuery extends BaseQuery<AmountRecord> implements ShiftService {

    /**
     * SELL counts as +1 and PAYBACK as -1, so paybacks reduce the totals; every other document
     * type is multiplied by 0 and drops out of the sums.
     */
    private static final String saleSignExpression = "CASE WHEN DOCUMENTS.TYPE = '" + DocType.SELL.name() + "' THEN 1" +
            " WHEN DOCUMENTS.TYPE = '" + DocType.PAYBACK.name() + "' THEN -1" +
            " ELSE 0" +
            " END";

    /**
     * The inner query sums payments per close day. The outer LEFT JOIN from TEMP_DATE keeps dates
     * with no payments, and for those dates TOTAL and CASHLESS come back null. Only PAYMENT_TYPE 2
     * adds to CASHLESS; the %1$s and %2$s slots take formatted date text, not bound parameters.
     */
    private static final String dailyTotalsSql = "SELECT TOTAL, CASHLESS, TEMP_DATE.DATE AS DATE" +
            " FROM TEMP_DATE" +
            " LEFT JOIN (" +
            "SELECT " +
            "Sum(TRANSACTIONS_PAYMENT.SUMM * " + saleSignExpression + ") as TOTAL, " +
            "Sum(TRANSACTIONS_PAYMENT.SUMM * " + saleSignExpression + " * " +
            "CASE WHEN TRANSACTIONS_PAYMENT.PAYMENT_TYPE = 1 THEN 0 " +
            "WHEN TRANSACTIONS_PAYMENT.PAYMENT_TYPE = 2 THEN 1 " +
            "ELSE 0 END) as CASHLESS, " +
            "Date(DOCUMENTS.CLOSE_DATE) as DATE" +
            " FROM DOCUMENTS" +
            QueryBuilder.innerJoin("DOCUMENTS", "ID", "TRANSACTIONS", "DOCUMENT_ID") +
            QueryBuilder.innerJoin("TRANSACTIONS", "ID", "TRANSACTIONS_PAYMENT", "ID") +
            " WHERE DOCUMENTS.CLOSE_DATE BETWEEN '%1$s' AND '%2$s'" +
            " GROUP BY Date(DOCUMENTS.CLOSE_DATE)" +
            ") RESULT_TABLE ON RESULT_TABLE.DATE = DATE(TEMP_DATE.DATE)" +
            " ORDER BY DATE ASC";

    /**
     * This uses the same sums without grouping, so it returns one row for the whole range and has
     * no DATE column.
     */
    private static final String rangeTotalsSql = "SELECT " +
            "Sum(TRANSACTIONS_PAYMENT.SUMM * " + saleSignExpression + ") as TOTAL, " +
            "Sum(TRANSACTIONS_PAYMENT.SUMM * " + saleSignExpression + " * " +
            "CASE WHEN TRANSACTIONS_PAYMENT.PAYMENT_TYPE = 1 THEN 0 " +
            "WHEN TRANSACTIONS_PAYMENT.PAYMENT_TYPE = 2 THEN 1 " +
            "ELSE 0 END) as CASHLESS" +
            " FROM DOCUMENTS" +
            QueryBuilder.innerJoin("DOCUMENTS", "ID", "TRANSACTIONS", "DOCUMENT_ID") +
            QueryBuilder.innerJoin("TRANSACTIONS", "ID", "TRANSACTIONS_PAYMENT", "ID") +
            " WHERE DOCUMENTS.CLOSE_DATE BETWEEN '%1$s' AND '%2$s'";

    public CashlessTotalsQuery(TransactionManager manager) {
        super(manager);
    }

    @Override
    public Cursor2<AmountRecord> queryDailyTotals(Date startDate, Date endDate, boolean needGroup) {
        String sql;
        if (needGroup) {
            // This must run before the query, because the daily SQL reads TEMP_DATE; it writes to
            // the database.
            SqlHelper.fillTempDates(connection.getWritableDatabase(), startDate, endDate);
            sql = String.format(dailyTotalsSql, SqlHelper.toSqlValue(startDate), SqlHelper.toSqlValue(endDate));
        } else {
            sql = String.format(rangeTotalsSql, SqlHelper.toSqlValue(startDate), SqlHelper.toSqlValue(endDate));
        }
        // No selection arguments are passed, because the dates are already in the SQL text.
        return query(sql, null, false, null, null, (Value[]) null);
    }

    @Override
    public AmountRecord mapRow(Cursor cursor, boolean closeCursor, String prefix) {
        return readTotals(cursor, closeCursor, prefix);
    }

    public AmountRecord readTotals(Cursor cursor, boolean closeCursor, String prefix) {
        int TOTAL_COLUMN_INDEX = cursor.getColumnIndexOrThrow("TOTAL");
        int CASHLESS_COLUMN_INDEX = cursor.getColumnIndexOrThrow("CASHLESS");
        // getColumnIndex is used here instead of the throwing variant, because the range form has
        // no DATE column; the -1 it returns leads to a null date.
        int DATE_COLUMN_INDEX = cursor.getColumnIndex("DATE");

        Date date = DATE_COLUMN_INDEX != -1 ? SqlHelper.parseSqlDate(cursor.getString(DATE_COLUMN_INDEX)) : null;
        BigDecimal cash;
        BigDecimal cashless;
        BigDecimal total = SqlHelper.divideAsDecimal(cursor.getLong(TOTAL_COLUMN_INDEX), TOTAL_SCALE_2B);
        cashless = SqlHelper.divideAsDecimal(cursor.getLong(CASHLESS_COLUMN_INDEX), TOTAL_SCALE_2B);
        // Example: TOTAL 1500.00 and CASHLESS 1000.00, after scaling, give cash 500.00. Both sums
        // are already net of paybacks, so cash can be negative.
        cash = total.subtract(cashless);

        return new AmountRecord(date, cash, cashless, total);
    }

    @Override
    public Cursor2<AmountRecord> wrap(Cursor cursor, boolean closeCursor) {
        return new CursorIterator<AmountRecord>(cursor, closeCursor) {
            @Override
            public AmountRecord getCurrent() {
                return readCurrent();
            }

            @Override
            public long getCurrentId() {
                // The rows are aggregates with no id of their own, so every row reports 0.
                return 0;
            }

            public AmountRecord readCurrent() {
                return readTotals(cursor, closeCursor, null);
            }
        };
    }

}
