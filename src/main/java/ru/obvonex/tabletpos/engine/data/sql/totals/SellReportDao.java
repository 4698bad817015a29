/*
 * Builds aggregated sales reports over SELL and PAYBACK documents in the same way as the accept
 * report. Each position's amount and quantity are multiplied by its SIGN before summing, so with
 * SIGN 1 on a sale of 100 and -1 on a payback of 30 the group sums to 70. selectItems adds caller
 * grouping to QUERY, the where and select overrides add bank, period and type conditions, and wrap
 * reads rows through mapRow. Unlike the accept report, mapRow handles null columns.
 */
package ru.obvonex.tabletpos.engine.data.sql.totals;

import android.database.Cursor;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import ru.obvonex.common.DateUtils;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.service.ReportQueryHolder;
import ru.obvonex.tabletpos.engine.service.StockService;
import ru.obvonex.tabletpos.engine.core.BaseQuery;
import ru.obvonex.tabletpos.engine.core.CursorIterator;
import ru.obvonex.tabletpos.engine.core.OrderExpression;
import ru.obvonex.tabletpos.engine.core.RawExpression;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.commodity.CommodityDao;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.engine.report.record.ReceiptRecord;

public class SellReportDao extends BaseQuery implements StockService {
    /**
     * Like the accept report's query, but each SUM is taken over RESULT_SUMM or QUANTITY times
     * SIGN.
     */
    private static final String QUERY = "select SUM (TRANSACTIONS_REGISTER_POSITION.RESULT_SUMM * TRANSACTIONS_REGISTER_POSITION.SIGN) as SUMM, " + "SUM (TRANSACTIONS_REGISTER_POSITION.QUANTITY * TRANSACTIONS_REGISTER_POSITION.SIGN) as QUANTITY, " + "TRANSACTIONS_REGISTER_POSITION.COMMODITY_CODE as REPORT_COMMODITY_CODE, " + "DOCUMENTS.CLOSE_DATE as DATE, " + "COMMODITY.NAME as REPORT_COMMODITY_NAME, " + "ALIAS_COMMODITY_GROUP_TABLE.CODE as REPORT_COMMODITY_GROUP_CODE, " + "ALIAS_COMMODITY_GROUP_TABLE.NAME as REPORT_COMMODITY_GROUP_NAME, " + "MEASURES.NAME as MEASURE_NAME from DOCUMENTS" + QueryBuilder.innerJoin("DOCUMENTS", "ID", "TRANSACTIONS", "DOCUMENT_ID") + QueryBuilder.innerJoin("TRANSACTIONS", "ID", "TRANSACTIONS_REGISTER_POSITION", "ID") + " LEFT JOIN COMMODITY COMMODITY ON TRANSACTIONS_REGISTER_POSITION.COMMODITY_CODE = COMMODITY.CODE  " + "LEFT JOIN COMMODITY ALIAS_COMMODITY_GROUP_TABLE ON COMMODITY.PARENT_ID = ALIAS_COMMODITY_GROUP_TABLE.ID  " + "LEFT JOIN MEASURES ON COMMODITY.MEASURE_ID = MEASURES.ID";

    /**
     * The parentheses keep the OR between the two types together when this is combined with the
     * other conditions.
     */
    private static final String SELL_FILTER = "( DOCUMENTS.TYPE = '" + DocType.SELL.name() + "' OR DOCUMENTS.TYPE = '" + DocType.PAYBACK.name() + "' )";

    private CommodityDao filterBuilder;

	public SellReportDao(TransactionManager db, CommodityDao filterBuilder) {
		super(db);
		this.filterBuilder = filterBuilder;
	}

	@Override
	public Cursor2<ReceiptRecord> selectItems(QueryBase query, Value[] groupBy, Value... having) {
        return query(QUERY, query, true, groupBy == null ? null : StringUtils.join(groupBy, ", "), null, having);
	}

	@Override
	public BigDecimal getTotal(QueryBase query) {
		Cursor2<ReceiptRecord> q = null;
		try {
			// With no grouping, the aggregate returns one row holding the overall sums, and that
			// row is the total. An aggregate without GROUP BY yields a row even when nothing
			// matches, and its columns are then null; the count check covers a cursor with no
			// rows.
			q = selectItems(query, null);
			if (q.getCount() == 0) return BigDecimal.ZERO;
			return q.getItemAt(0).sum;
		} finally {
			if (q != null)
				q.close();
		}
	}

	@Override
	public ReceiptRecord mapRow(Cursor c, boolean oldCursor, String prefix) {

		final int DATE_INDEX = c.getColumnIndexOrThrow("DATE");

		final int SUMM_INDEX = c.getColumnIndexOrThrow("SUMM");
		final int QUANTITY_INDEX = c.getColumnIndexOrThrow("QUANTITY");

		final int REPORT_COMMODITY_CODE_INDEX = c.getColumnIndexOrThrow("REPORT_COMMODITY_CODE");
		final int REPORT_COMMODITY_NAME_INDEX = c.getColumnIndexOrThrow("REPORT_COMMODITY_NAME");

		final int MEASURE_NAME_INDEX = c.getColumnIndexOrThrow("MEASURE_NAME");
		final int REPORT_COMMODITY_GROUP_CODE_INDEX = c.getColumnIndexOrThrow("REPORT_COMMODITY_GROUP_CODE");

		final int REPORT_COMMODITY_GROUP_NAME_INDEX = c.getColumnIndexOrThrow("REPORT_COMMODITY_GROUP_NAME");

		// DATE and the joined names can be null, either in the empty aggregate row or from
		// unmatched left joins. The nullable readers are used for this, and the start-of-day
		// truncation runs only on a real date.
		Date date = QueryBuilder.getNullableDate(c, DATE_INDEX);
		if (date != null) {
			date = DateUtils.getStartOfDay(date);
		}

		String code = QueryBuilder.getNullableString(c, REPORT_COMMODITY_CODE_INDEX);
		String name = QueryBuilder.getNullableString(c, REPORT_COMMODITY_NAME_INDEX);
		String measure = QueryBuilder.getNullableString(c, MEASURE_NAME_INDEX);

		String groupCode = QueryBuilder.getNullableString(c, REPORT_COMMODITY_GROUP_CODE_INDEX);
		String groupName = QueryBuilder.getNullableString(c, REPORT_COMMODITY_GROUP_NAME_INDEX);

		// Quantity and sum are read through readAmount and readTotal rather than fixed scales
		// here.
		return new ReceiptRecord(date, code, name, measure, groupCode, groupName, readAmount(c, QUANTITY_INDEX), readTotal(c, SUMM_INDEX));
	}

	@Override
	public List<String> getWhereColumns(QueryBase query) {
		List<String> columns = super.getWhereColumns(query);
		if (query instanceof ReportQueryHolder) {
			ReportQueryHolder holder = (ReportQueryHolder)query;
			columns.addAll(filterBuilder.getWhereColumns(holder.bank));
			String s = QueryBuilder.conditionToSql("DOCUMENTS.CLOSE_DATE", holder.period);
			if (s != null) {
				columns.add(s);
			}
		}
		// Added for every query, so only sales and paybacks are ever counted.
		columns.add(SELL_FILTER);
		return columns;
	}

	@Override
	public List<String> getSelectColumns(QueryBase query) {
		List<String> columns = super.getSelectColumns(query);
        if (query instanceof ReportQueryHolder) {
			ReportQueryHolder holder = (ReportQueryHolder)query;
			columns.addAll(filterBuilder.getSelectColumns(holder.bank));
			// Period arguments follow the bank arguments, the same order as the conditions in
			// getWhereColumns.
			QueryBuilder.collectArguments(columns, holder.period);
		}
		return columns;
	}

    @Override
    public Value getNameOrder() {
        return new OrderExpression("COMMODITY.NAME");
    }

    @Override
    public Value getQuantityOrder() {
        return new OrderExpression("QUANTITY");
    }

    @Override
    public Value getSummOrder() {
        return new OrderExpression("SUMM");
    }

    @Override
    public Value getDateOrder() {
        return new OrderExpression("DATE(DOCUMENTS.CLOSE_DATE)");
    }

    @Override
	public Cursor2<ReceiptRecord> wrap(final Cursor cursor, boolean oldCursor) {
		return new CursorIterator<ReceiptRecord>(cursor, oldCursor) {
			@Override
			public long getCurrentId() {
				// Aggregated rows carry no id, so every row reports 0.
				return 0;
			}

			@Override
			public ReceiptRecord getCurrent() {
				return readCurrent();
			}

			public ReceiptRecord readCurrent() {
				return SellReportDao.this.mapRow(cursor, oldCursor, null);
			}
		};
	}

    @Override
    public Value getDateGroup() {
        // Groups by calendar day of the close date, consistent with getDateOrder.
        return new RawExpression("DATE(DOCUMENTS.CLOSE_DATE)");
    }

	@Override
	public Value getGroupCode() {
		return new RawExpression("ALIAS_COMMODITY_GROUP_TABLE.CODE");
	}

	@Override
	public Value getCommodityCodeGroup() {
		return new RawExpression("TRANSACTIONS_REGISTER_POSITION.COMMODITY_CODE");
	}
}
