/*
 * Maps Unit objects to rows of the MEASURES table and back, reading only rows with a non-null ID.
 * A SimpleFilter's value becomes a condition on the NAME column. findByCode uses that condition
 * and returns a unit only when exactly one row matches. getTotal returns an ordering expression on
 * ORDER_BY.
 */
package ru.obvonex.tabletpos.engine.commodity;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.OrderExpression;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.data.filter2.EntryLookup;
import ru.obvonex.tabletpos.engine.data.filter2.SimpleFilter;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.catalog.Unit;

/**
 * Таблица единиц измерения
 */
public class MeasureTable extends AbstractDao<Unit> implements EntryLookup {

    /**
     * These are the same four columns, aliased by MEASURES, that readEntry requires.
     */
    public static final String SELECT_COLUMNS = QueryBuilder.aliasColumn("ID", "MEASURES") + ", "
	    + QueryBuilder.aliasColumn("NAME", "MEASURES") + ", "
	    + QueryBuilder.aliasColumn("PRECISION", "MEASURES") + ", "
	    + QueryBuilder.aliasColumn("ORDER_BY", "MEASURES");

    public MeasureTable(TransactionManager manager) {
	super(manager);
    }

    /**
     * getCode is written to PRECISION and getPrecision to ORDER_BY. readEntry reads those two
     * columns back as ints, as the third and fourth constructor arguments.
     */
    protected ContentValues toContentValues(Unit model) {
	ContentValues values = new ContentValues();
	if(model.getId() != null) values.put("ID", model.getId());
	values.put("NAME", model.getName());
	values.put("PRECISION", model.getCode());
	values.put("ORDER_BY", model.getPrecision());
	return values;
    }

    @Override
    public String getTableName() {
	return "MEASURES";
    }

    /**
     * Returns null when the ID column is null, for example for an absent row of an outer join.
     */
    public Unit readEntry(Cursor cursor, boolean nested, String alias) {
	int cId = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", alias));
	int cLabel = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("NAME", alias));
	int cAmount = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("PRECISION", alias));
 	int cOrder = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ORDER_BY", alias));
	Unit snapshot = null;
	if(!cursor.isNull(cId)) snapshot = new Unit(
		cursor.getLong(cId),
		cursor.getString(cLabel),
		cursor.getInt(cAmount),
		cursor.getInt(cOrder));
	return snapshot;

    }

    @Override
    public Value getTotal() {
	// ORDER_BY holds the value written from the unit's getPrecision.
	return new OrderExpression("ORDER_BY");
    }

    @Override
    public List<String> getWhereColumns(QueryBase query) {
        List<String> result = super.getWhereColumns(query);
        // An unset filter value yields a null clause and adds no condition.
        if (query instanceof SimpleFilter) {
            SimpleFilter filter = (SimpleFilter) query;
            String clause;
            clause = QueryBuilder.conditionToSql(getTableName() + ".NAME", filter.filter);
            if (clause != null) {
                result.add(clause);
            }
        }
        return result;
    }

    @Override
    public List<String> getSelectColumns(QueryBase query) {
	List<String> result = super.getSelectColumns(query);
	// The argument is collected for the same filter field that getWhereColumns turns into the NAME
	// condition, so both stay in step.
	if (query instanceof SimpleFilter) {
	    SimpleFilter filter = (SimpleFilter) query;
	    QueryBuilder.collectArguments(result, filter.filter);
	}
	return result;
    }

    @Override
    public Unit findByCode(String code) {
	Cursor2<Unit> iter = null;
	try {
	    SimpleFilter filter = new SimpleFilter();
	    // The cast selects the Object overload of wrapValue. The code is matched against NAME, so
	    // zero or several matching units, such as two rows both named kg, give null. The cursor is
	    // closed in finally even after an early return.
	    filter.filter = ValueFactory.wrapValue((Object) code);
	    iter = query(filter, true, new Value[0]);
	    if(iter.getCount() != 1) return null;
	    return iter.getItemAt(0);
	} finally {
	    if(iter != null) iter.close();
	}
    }

    @Override
    public Unit mapRow(Cursor cursor, boolean nested, String suffix) {
        // Rows are mapped through readEntry, so a row with a null ID maps to null.
        return readEntry(cursor, nested, suffix);
    }

}
