package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.data.filter.MutableOperandPair;
import ru.obvonex.tabletpos.engine.data.filter.StringIntWriter;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.egais2.CodedItem;

/**
 * Keeps one running COUNT per CODE. writeFirst adds to it and writeSecond subtracts from it, and
 * any row that reaches zero is deleted, so no stored row holds a zero count.
 */
public final class WriteOffForBeerDao extends AbstractDao<CodedItem> implements StringIntWriter {
    private static final String TABLE_NAME = "EGAIS_WRITE_OFF_FOR_BEER";

    private static final String COL_ID = "ID";
    private static final String COL_CODE = "CODE";
    private static final String COL_COUNT = "COUNT";

    public WriteOffForBeerDao(TransactionManager db) {
        super(db);
    }

    @Override
    public ContentValues toContentValues(CodedItem e) {
        return buildValues((CodedItem) e);
    }

    protected ContentValues buildValues(CodedItem i) {
        ContentValues values = new ContentValues();
        // ID goes in only when the entity has one, so the values for an unsaved entity carry no ID
        // column.
        if (i.getId() != null)
            values.put(COL_ID, i.getId());
        values.put(COL_CODE, i.getCode());
        // COUNT holds the item's rate; readEntity passes it back as the third constructor
        // argument.
        values.put(COL_COUNT, i.getRate());
        return values;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public CodedItem mapRow(Cursor c, boolean prefixed, String prefix) {
        int colIndexId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(COL_ID, prefix));
        int colIndexCode = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(COL_CODE, prefix));
        int colIndexCount = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(COL_COUNT, prefix));

        return new CodedItem(
                QueryBuilder.getNullableLong(c, colIndexId),
                QueryBuilder.getNullableString(c, colIndexCode),
                QueryBuilder.getNullableInt(c, colIndexCount)
        );
    }

    @Override
    public List<String> getWhereColumns(QueryBase query) {
        List<String> list = super.getWhereColumns(query);

        // A null query fails instanceof, so only the base columns come back. CODE pairs with the
        // first operand and COUNT with the second, and each is added only when conditionToSql returns
        // non-null.
        if (query instanceof MutableOperandPair) {
            String codeColumn = QueryBuilder.conditionToSql(COL_CODE, ((MutableOperandPair) query).getFirst());
            if (codeColumn != null)
                list.add(codeColumn);
            String countColumn = QueryBuilder.conditionToSql(COL_COUNT, ((MutableOperandPair) query).getSecond());
            if (countColumn != null)
                list.add(countColumn);
        }

        return list;
    }

    @Override
    public List<String> getSelectColumns(QueryBase query) {
        List<String> resultList = super.getSelectColumns(query);

        // Without a query there are no operands to collect from.
        if (query == null)
            return resultList;

        if (query instanceof MutableOperandPair) {
            QueryBuilder.collectArguments(resultList, ((MutableOperandPair) query).getFirst());
            QueryBuilder.collectArguments(resultList, ((MutableOperandPair) query).getSecond());
        }

        return resultList;
    }

    /**
     * Increments the count stored for the given code.
     * If there is no row for the code in this table, a new one is created.
     * Rows whose count becomes zero are removed.
     */
    @Override
    public void writeFirst(String code, int count) {

        SQLiteDatabase database = connection.getWritableDatabase();

        try {

            // Insert, update and delete share one nested transaction. markNestedSuccessful is
            // reached only if no step throws, and endNestedTransaction runs in every case.
            connection.beginNestedTransaction();

            // Creates a zero-count row for the code unless one already exists
            ContentValues values = new ContentValues();
            values.put(COL_CODE, code);
            values.put(COL_COUNT, 0);
            // SQLite's ignore applies only when a constraint rejects the row, so one row per code
            // relies on the table keeping CODE unique.
            database.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);

            // count is an int, so it is written straight into the SQL text while code stays a
            // bound argument. Example: stored 3 and count 2 gives 5; count -3 gives 0, and the row
            // is then deleted.
            String sql = "\n            UPDATE [" + TABLE_NAME + "]\n" +
                    "            SET [" + COL_COUNT + "] = [" + COL_COUNT + "] + " + count + "\n" +
                    "            WHERE [" + COL_CODE + "] = ?;\n            ";

            database.execSQL(sql, new Object[]{code});

            String tWhere = "[" + COL_COUNT + "] = ?";
            String[] whereArgs = {"0"};
            // This removes every zero-count row in the table, not just the row for this code.
            database.delete(TABLE_NAME, tWhere, whereArgs);

            connection.markNestedSuccessful();
        }finally {
            connection.endNestedTransaction();
        }
    }

    /**
     * Decrements the count stored for the given code.
     * If there is no row for the code in this table, a new one is created.
     * Negative values are allowed; rows whose count becomes zero are removed.
     */
    @Override
    public void writeSecond(String code, int count) {

        try {
            SQLiteDatabase database = connection.getWritableDatabase();

            connection.beginNestedTransaction();

            // Creates a zero-count row for the code unless one already exists
            ContentValues values = new ContentValues();
            values.put(COL_CODE, code);
            values.put(COL_COUNT, 0);
            database.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);

            // Example: stored 1 and count 4 gives -3, which is kept. A stored 4 gives 0, which is
            // deleted below.
            String sql = "\n            UPDATE [" + TABLE_NAME + "]\n" +
                    "            SET [" + COL_COUNT + "] = [" + COL_COUNT + "] - " + count + "\n" +
                    "            WHERE [" + COL_CODE + "] = ?;\n            ";

            database.execSQL(sql, new Object[]{code});

            String tWhere = "[" + COL_COUNT + "] = ?";
            String[] whereArgs = {"0"};
            database.delete(TABLE_NAME, tWhere, whereArgs);
            connection.markNestedSuccessful();
        }finally {
            connection.endNestedTransaction();
        }
    }


}
