/*
 * Runs SQL SELECTs on the database held by a TransactionManager and turns each result row into a
 * T. A subclass supplies WHERE conditions through getWhereColumns and their bind values through
 * getSelectColumns. query joins the conditions with AND and adds grouping, sort and limit through
 * QueryBuilder, then runs the SQL on a readable database. The resulting Cursor is wrapped in a
 * CursorIterator whose rows come from the subclass's mapRow. readAmount and readTotal read
 * nullable long columns as BigDecimal amounts.
 */
package ru.obvonex.tabletpos.engine.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.data.query.Value;

/**
 * Base query class
 * @param <T> - mapped object type
 */
public abstract class BaseQuery <T> {

	/**
	 * 100 at scale 2, that is 100.00; readTotal passes TOTAL_SCALE_2B, of equal value, to
	 * SqlHelper.divideAsDecimal together with the stored long.
	 */
	public static final BigDecimal TOTAL_SCALE_2 = new BigDecimal(100).setScale(2);
	public static final BigDecimal TOTAL_SCALE_2B = new BigDecimal(100).setScale(2);

	/**
	 * 1000 at scale 3, that is 1000.000; readAmount passes SCALE_3 to SqlHelper.divideAsDecimal
	 * together with the stored long.
	 */
	public static final BigDecimal SCALE_3 = new BigDecimal(1000).setScale(3);
	public static final BigDecimal SCALE_3B = new BigDecimal(1000).setScale(3);
	public static final BigDecimal SCALE_3C = new BigDecimal(1000).setScale(3);

	protected TransactionManager connection;

	public BaseQuery(TransactionManager connection) {
		this.connection = connection;
	}

	/**
	 * The placeholders in getWhereColumns(q) and the values from getSelectColumns(q) must match in count and
	 * order.
	 */
	protected Cursor2<T> query(String table, QueryBase q, boolean closeOnEnd, String groupby, Long limit, Value... sort) {
		String sql = QueryBuilder.buildQuery(table, whereClause(q), groupby, toSql(sort), limit);
		// toArgs must yield one value for each ? placeholder in the WHERE clause, in the same
		// order.
		return query(sql, toArgs(q), closeOnEnd);
	}

	protected Cursor2<T> query(String sql, String[] args, boolean closeOnEnd) {
		SQLiteDatabase db = connection.getReadableDatabase();
		Log.d("TabletPOS", "SQL query: " + sql);
		return wrap(db.rawQuery(sql, args), closeOnEnd);
	}


	public Cursor2<T> wrap(final Cursor cursor, final boolean closeOnEnd) {
		return new CursorIterator<T>(cursor, closeOnEnd) {
			@Override
			public T getCurrent() {
				// mapRow reads whichever row the shared cursor sits on, so next() or
				// moveToPosition must move it first; no transaction id is passed.
				return mapRow(cursor, closeOnEnd, null);
			}
		};
	}

	public String[] toArgs(QueryBase q) {
		return toArray(getSelectColumns(q));
	}

	public String[] toArray(List<String> args) {
		return args.toArray(new String[0]);
	}

	/**
	 * The default adds no bind values; override it together with getWhereColumns().
	 */
	public List<String> getSelectColumns(QueryBase q) {
		return new LinkedList<String>();
	}

	public String whereClause(QueryBase q) {
		return joinConditions(getWhereColumns(q));
	}

	public String joinConditions(List<String> conds) {
		// Two conditions "a = ?" and "b = ?" become "a = ? AND b = ?"; an empty list gives an
		// empty string.
		return StringUtils.join(conds, " AND ");
	}

	public List<String> getWhereColumns(QueryBase q) {
		return new LinkedList<String>();
	}

	public String toSql(Value... q) {
		if (q == null) return null;
		// Joins each Value's toString, so name ASC and date DESC give "name ASC, date DESC"; a
		// null array gives null.
		return StringUtils.join(q, ", ");
	}

	abstract public T mapRow(Cursor cursor, boolean closed, String tranid);

	protected BigDecimal readAmount(Cursor station, int index) {
		// A NULL column reads as BigDecimal.ZERO; otherwise the long goes to
		// SqlHelper.divideAsDecimal with SCALE_3.
		return QueryBuilder.getNullableLong(station, index) == null ? BigDecimal.ZERO : SqlHelper.divideAsDecimal(QueryBuilder.getNullableLong(station, index), SCALE_3);
	}
	
	protected static BigDecimal readTotal(Cursor station, int index) {
		return QueryBuilder.getNullableLong(station, index) == null ? BigDecimal.ZERO : SqlHelper.divideAsDecimal(QueryBuilder.getNullableLong(station, index), TOTAL_SCALE_2B);
	}


}
