/*
 * Builds aggregated reports over accepted-goods documents by summing position amounts and
 * quantities from the transaction register. Those sums are joined to each commodity, its parent
 * group and its measure. selectItems runs the fixed QUERY, grouped by whichever expressions the
 * caller passes. The getWhereColumns and getSelectColumns overrides add the report's conditions
 * and arguments: the commodity filter from the holder's bank, the close-date period, and always
 * the ACCEPT type filter. wrap turns the result cursor into a Cursor2 whose rows are read by
 * mapRow. The order and group getters hand callers the matching SQL expressions for sorting and
 * grouping.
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
import ru.obvonex.tabletpos.engine.service.GoodsService;
import ru.obvonex.tabletpos.engine.service.ReportQueryHolder;
import ru.obvonex.tabletpos.engine.core.BaseQuery;
import ru.obvonex.tabletpos.engine.core.CursorIterator;
import ru.obvonex.tabletpos.engine.core.OrderExpression;
import ru.obvonex.tabletpos.engine.core.RawExpression;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.commodity.CommodityDao;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.engine.report.record.DocumentRecord;

public class AcceptReportDao extends BaseQuery implements GoodsService {
    /**
     * SUMM and QUANTITY are aggregates, but the string has no GROUP BY, so rows are split only by
     * what selectItems receives. COMMODITY is joined twice: once for the position's own commodity,
     * and once, aliased as ALIAS_COMMODITY_GROUP_TABLE, through PARENT_ID for its group's code and
     * name. Because these are left joins, a position whose code has no COMMODITY row still counts,
     * with null name, group and measure.
     */
    private static final String QUERY = "select SUM (TRANSACTIONS_REGISTER_POSITION.RESULT_SUMM) as SUMM, " + "SUM (TRANSACTIONS_REGISTER_POSITION.QUANTITY) as QUANTITY, " + "TRANSACTIONS_REGISTER_POSITION.COMMODITY_CODE as REPORT_COMMODITY_CODE, " + "DOCUMENTS.CLOSE_DATE as DATE, " + "COMMODITY.NAME as REPORT_COMMODITY_NAME, " + "ALIAS_COMMODITY_GROUP_TABLE.CODE as REPORT_COMMODITY_GROUP_CODE, " + "ALIAS_COMMODITY_GROUP_TABLE.NAME as REPORT_COMMODITY_GROUP_NAME, " + "MEASURES.NAME as MEASURE_NAME from DOCUMENTS" + QueryBuilder.innerJoin("DOCUMENTS", "ID", "TRANSACTIONS", "DOCUMENT_ID") + QueryBuilder.innerJoin("TRANSACTIONS", "ID", "TRANSACTIONS_REGISTER_POSITION", "ID") + " LEFT JOIN COMMODITY COMMODITY ON TRANSACTIONS_REGISTER_POSITION.COMMODITY_CODE = COMMODITY.CODE  " + "LEFT JOIN COMMODITY ALIAS_COMMODITY_GROUP_TABLE ON COMMODITY.PARENT_ID = ALIAS_COMMODITY_GROUP_TABLE.ID  " + "LEFT JOIN MEASURES ON COMMODITY.MEASURE_ID = MEASURES.ID";

    /**
     * Compares TYPE with the enum constant's name, so the stored type text must equal that name
     * exactly.
     */
    private static final String ACCEPT_FILTER = "DOCUMENTS.TYPE = '" + DocType.ACCEPT.name() + "'";

    /**
     * Supplies where conditions and their arguments for the bank carried by a ReportQueryHolder.
     */
    private CommodityDao filterBuilder;

	public AcceptReportDao(TransactionManager db, CommodityDao filterBuilder) {
		super(db);
		this.filterBuilder = filterBuilder;
	}

	@Override
	public Cursor2<DocumentRecord> selectItems(QueryBase query, Value[] groupBy, Value... having) {
		// A null groupBy gives no grouping clause; otherwise the expressions' string forms are
		// joined with ", ", so two expressions become "a, b".
		return query(QUERY, query, true, groupBy == null ? null : StringUtils.join(groupBy, ", "), null, having);
	}

	@Override
	public BigDecimal getTotal(QueryBase query) {
		Cursor2<DocumentRecord> q = null;
		try {
			// Grouped by COMMODITY.IS_GROUP; the sums of all rows are added up, ZERO when there
			// are no rows, and the cursor is closed on every path.
			q = selectItems(query, new Value[] {new RawExpression("COMMODITY.IS_GROUP")});
			BigDecimal total = BigDecimal.ZERO;
			for (int i = 0; i < q.getCount(); i++) {
				total = total.add(q.getItemAt(i).sum);
			}
			return total;
		} finally {
			if (q != null)
				q.close();
		}
	}

	@Override
	public DocumentRecord mapRow(Cursor c, boolean oldCursor, String prefix) {

		// Columns are found by the aliases in QUERY; getColumnIndexOrThrow fails on a missing
		// alias, so renaming an alias there needs the same change here.
		final int DATE_INDEX = c.getColumnIndexOrThrow("DATE");

		final int SUMM_INDEX = c.getColumnIndexOrThrow("SUMM");
		final int QUANTITY_INDEX = c.getColumnIndexOrThrow("QUANTITY");

		final int REPORT_COMMODITY_CODE_INDEX = c.getColumnIndexOrThrow("REPORT_COMMODITY_CODE");
		final int REPORT_COMMODITY_NAME_INDEX = c.getColumnIndexOrThrow("REPORT_COMMODITY_NAME");

		final int MEASURE_NAME_INDEX = c.getColumnIndexOrThrow("MEASURE_NAME");
		final int REPORT_COMMODITY_GROUP_CODE_INDEX = c.getColumnIndexOrThrow("REPORT_COMMODITY_GROUP_CODE");

		final int REPORT_COMMODITY_GROUP_NAME_INDEX = c.getColumnIndexOrThrow("REPORT_COMMODITY_GROUP_NAME");

		// Truncating to the start of the day makes all rows closed on one day carry equal Date
		// values; the raw string is passed without a null check.
		Date date = DateUtils.getStartOfDay(SqlHelper.parseSqlDate(c.getString(DATE_INDEX)));

		String code = c.getString(REPORT_COMMODITY_CODE_INDEX);
		String name = c.getString(REPORT_COMMODITY_NAME_INDEX);
		String measure = c.getString(MEASURE_NAME_INDEX);

		String groupCode = c.getString(REPORT_COMMODITY_GROUP_CODE_INDEX);
		String groupName = c.getString(REPORT_COMMODITY_GROUP_NAME_INDEX);

		// The long sums are converted with divideAsDecimal, quantity with SCALE_3 and amount with
		// TOTAL_SCALE_2B.
		return new DocumentRecord(date, code, name, measure, groupCode, groupName, SqlHelper.divideAsDecimal(c.getLong(QUANTITY_INDEX), SCALE_3), SqlHelper.divideAsDecimal(c.getLong(SUMM_INDEX), TOTAL_SCALE_2B));
	}

	@Override
	public List<String> getWhereColumns(QueryBase query) {
		// The list from super is extended in place; the period condition is added only when
		// conditionToSql returns a non-null string.
		List<String> columns = super.getWhereColumns(query);
		if (query instanceof ReportQueryHolder) {
			ReportQueryHolder holder = (ReportQueryHolder)query;
			columns.addAll(filterBuilder.getWhereColumns(holder.bank));
			String s = QueryBuilder.conditionToSql("DOCUMENTS.CLOSE_DATE", holder.period);
			if (s != null) {
				columns.add(s);
			}
		}
		// Added whatever the query type, so this report never includes documents of other types.
		columns.add(ACCEPT_FILTER);
		return columns;
	}

	@Override
	public List<String> getSelectColumns(QueryBase query) {
		// Appends the bank arguments before the period arguments, the same order as the conditions
		// in getWhereColumns.
		List<String> columns = super.getSelectColumns(query);
        if (query instanceof ReportQueryHolder) {
			ReportQueryHolder holder = (ReportQueryHolder)query;
			columns.addAll(filterBuilder.getSelectColumns(holder.bank));
			QueryBuilder.collectArguments(columns, holder.period);
		}
		return columns;
	}

    @Override
    public Value getNameOrder() {
        // Sorts by the raw commodity name column, while the quantity and sum orders use the
        // aggregate aliases.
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
        // DATE() cuts the close time to the day, matching getDateGroup so that sorting and
        // grouping by day agree.
        return new OrderExpression("DATE(DOCUMENTS.CLOSE_DATE)");
    }

	@Override
	public Cursor2<DocumentRecord> wrap(final Cursor cursor, boolean oldCursor) {
		return new CursorIterator<DocumentRecord>(cursor, oldCursor) {
			@Override
			public long getCurrentId() {
				// Aggregated rows have no id column, so every row reports 0.
				return 0;
			}

			@Override
			public DocumentRecord getCurrent() {
				return readCurrent();
			}

			public DocumentRecord readCurrent() {
				// A null prefix makes mapRow look up the plain aliases from QUERY.
				return AcceptReportDao.this.mapRow(cursor, oldCursor, null);
			}
		};
	}

    @Override
    public Value getDateGroup() {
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
