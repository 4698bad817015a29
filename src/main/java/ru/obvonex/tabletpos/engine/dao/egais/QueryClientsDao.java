/*
 * Maps ParamDocument objects to and from rows of the EGAIS_QUERY_CLIENTS table, storing an owner,
 * a parameter name, its value and a date. Beyond the row mapping, it extends the base WHERE and
 * SELECT column lists when the query is an OperandTriple. In both lists it takes the triple's
 * three operands in PARAM, VALUE, DATE order.
 */
package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.data.filter.OperandTriple;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.egais2.ParamDocument;

public final class QueryClientsDao extends AbstractDao {
    private static final String TABLE_NAME = "EGAIS_QUERY_CLIENTS";

    private static final String COL_ID = "ID";
    private static final String COL_OWNER = "OWNER";
    private static final String COL_PARAM = "PARAM";
    private static final String COL_VALUE = "VALUE";
    private static final String COL_DATE = "DATE";

    public QueryClientsDao(TransactionManager db) {
        super(db);
    }

    @Override
    public ContentValues toContentValues(IdentifiedEntity e) {
        // Entities of any other type fail with ClassCastException.
        return buildValues((ParamDocument) e);
    }

    protected ContentValues buildValues(ParamDocument i) {
        ContentValues values = new ContentValues();
        // ID is written only when set, so a document without an ID carries no ID column.
        if (i.getId() != null)
            values.put(COL_ID, i.getId());
        values.put(COL_OWNER, i.getOwner());
        values.put(COL_PARAM, i.getParam());
        values.put(COL_VALUE, i.getValue());
        // The date goes through SqlHelper.toSqlValue, and readEntity reads it back with
        // SqlHelper.parseSqlDate, so the two must agree on format.
        values.put(COL_DATE, SqlHelper.toSqlValue(i.getDate()));
        return values;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public ParamDocument mapRow(Cursor c, boolean prefixed, String prefix) {
        // Each lookup throws IllegalArgumentException if the cursor has no such prefixed column,
        // so all five must be selected.
        int colIndexId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(COL_ID, prefix));
        int colIndexOwner = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(COL_OWNER, prefix));
        int colIndexParam = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(COL_PARAM, prefix));
        int colIndexValue = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(COL_VALUE, prefix));
        int colIndexDate = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(COL_DATE, prefix));

        // A ParamDocument is built for every row, with no check on the ID column, so this method
        // never returns null.
        return new ParamDocument(
                QueryBuilder.getNullableLong(c, colIndexId),
                QueryBuilder.getNullableString(c, colIndexOwner),
                QueryBuilder.getNullableString(c, colIndexParam),
                QueryBuilder.getNullableString(c, colIndexValue),
                SqlHelper.parseSqlDate(c.getString(colIndexDate))
        );
    }

    @Override
    public List<String> getWhereColumns(QueryBase query) {
        // The base list is extended in place, so super must return a modifiable list. A null query
        // gets the base list unchanged.
        List<String> resultList = super.getWhereColumns(query);

        if (query == null)
            return resultList;

        // Operands map by position: first to PARAM, second to VALUE, third to DATE. A column is
        // added only when conditionToSql returns non-null, so unused operands add nothing.
        if (query instanceof OperandTriple) {
            // Example: suppose the first operand yields a condition and the other two yield null.
            // Then exactly one entry, the PARAM condition, is added after the base columns.
            String paramColumn = QueryBuilder.conditionToSql(COL_PARAM, ((OperandTriple) query).first);
            if (paramColumn != null)
                resultList.add(paramColumn);
            String valueColumn = QueryBuilder.conditionToSql(COL_VALUE, ((OperandTriple) query).second);
            if (valueColumn != null)
                resultList.add(valueColumn);
            String dateColumn = QueryBuilder.conditionToSql(COL_DATE, ((OperandTriple) query).third);
            if (dateColumn != null)
                resultList.add(dateColumn);
        }

        return resultList;
    }

    @Override
    public List<String> getSelectColumns(QueryBase query) {
        // As in getWhereColumns, a null query, or one that is not an OperandTriple, gets the base
        // list untouched.
        List<String> resultList = super.getSelectColumns(query);

        if (query == null)
            return resultList;

        if (query instanceof OperandTriple) {
            // Arguments are appended for the first, second and third operands, in the same order
            // that getWhereColumns adds the PARAM, VALUE and DATE conditions.
            QueryBuilder.collectArguments(resultList, ((OperandTriple) query).first);
            QueryBuilder.collectArguments(resultList, ((OperandTriple) query).second);
            QueryBuilder.collectArguments(resultList, ((OperandTriple) query).third);
        }

        return resultList;
    }
}
