/*
 * Maps BCodeQueryDocument objects to and from rows of the EGAIS_QUERY_REST_BCODE table.
 * toContentValues writes owner, parameter type, value and date, and mapRow reads them back from a
 * cursor row. The parameter type is stored as the string from its getValue and turned back into a
 * QueryBCodeParamType by its parser, so those two conversions must round-trip.
 */
package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;

import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.egais2.BCodeQueryDocument;
import ru.obvonex.tabletpos.engine.egais2.QueryBCodeParamType;

public final class QueryRestBcodeDao extends AbstractDao {
    private static final String TABLE_NAME = "EGAIS_QUERY_REST_BCODE";

    private static final String COL_ID = "ID";
    private static final String COL_OWNER = "OWNER";
    private static final String COL_PARAM = "PARAM";
    private static final String COL_VALUE = "VALUE";
    private static final String COL_DATE = "DATE";

    public QueryRestBcodeDao(TransactionManager db) {
        super(db);
    }

    @Override
    public ContentValues toContentValues(IdentifiedEntity e) {
        // Entities that are not a BCodeQueryDocument fail with ClassCastException.
        return buildValues((BCodeQueryDocument) e);
    }

    @Override
    public BCodeQueryDocument mapRow(Cursor c, boolean prefixed, String prefix) {
        // All five prefixed columns must be in the cursor, or getColumnIndexOrThrow throws
        // IllegalArgumentException.
        int colIndexId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(COL_ID, prefix));
        int colIndexOwner = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(COL_OWNER, prefix));
        int colIndexParam = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(COL_PARAM, prefix));
        int colIndexValue = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(COL_VALUE, prefix));
        int colIndexDate = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(COL_DATE, prefix));

        // PARAM goes through QueryBCodeParamType.parser, which must accept whatever buildValues
        // stored from getParamType().getValue(). A null ID does not stop a document from being
        // built.
        return new BCodeQueryDocument(
                QueryBuilder.getNullableLong(c, colIndexId),
                QueryBuilder.getNullableString(c, colIndexOwner),
                QueryBCodeParamType.parser.parse(QueryBuilder.getNullableString(c, colIndexParam)),
                QueryBuilder.getNullableString(c, colIndexValue),
                SqlHelper.parseSqlDate(c.getString(colIndexDate))
        );
    }

    protected ContentValues buildValues(BCodeQueryDocument i) {
        ContentValues values = new ContentValues();
        // ID is included only when set, while every other column is always written.
        if (i.getId() != null)
            values.put(COL_ID, i.getId());
        values.put(COL_OWNER, i.getOwner());
        // A null parameter type throws NullPointerException at this getValue call.
        values.put(COL_PARAM, i.getParamType().getValue());
        values.put(COL_VALUE, i.getValue());
        // Written with SqlHelper.toSqlValue and read with SqlHelper.parseSqlDate, so the two formats
        // must match.
        values.put(COL_DATE, SqlHelper.toSqlValue(i.getDate()));
        return values;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
