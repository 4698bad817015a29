/*
 * Maps open-tare documents, whose DOCUMENTS_OPEN_TARE row carries only the document ID. The joined
 * query returns DOCUMENTS rows with their open and close users plus the DOCUMENTS_OPEN_TARE ID.
 * fromCursor turns such a row into an OpenTare, and toContentValues turns one back into column
 * values.
 */
package ru.obvonex.tabletpos.engine.database.documents;

import android.content.ContentValues;
import android.database.Cursor;

import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.document.OpenTare;

public class OpenTareDocumentTable extends AbstractDao {
    public static final String columns = DocumentTable.BASE_COLUMNS + ", " +
            QueryBuilder.aliasColumn("ID", "DOCUMENTS_OPEN_TARE");
    public static final String query = "select " + columns + " from DOCUMENTS " +
            "LEFT JOIN USERS AS DOCUMENTS_OPEN_USERS ON DOCUMENTS.OPEN_USER_CODE = DOCUMENTS_OPEN_USERS.CODE " +
            "LEFT JOIN USERS AS DOCUMENTS_CLOSE_USERS ON DOCUMENTS.CLOSE_USER_CODE = DOCUMENTS_CLOSE_USERS.CODE " +
            "INNER JOIN DOCUMENTS_OPEN_TARE ON DOCUMENTS_OPEN_TARE.ID = DOCUMENTS.ID";

    public OpenTareDocumentTable(TransactionManager tm) {
        super(tm);
    }

    @Override
    public Object mapRow(Cursor cursor, boolean onlyThis, String docAlias) {
        return fromCursor(cursor, onlyThis, docAlias);
    }

    @Override
    protected ContentValues toContentValues(IdentifiedEntity entity) {
        // The cast picks the OpenTare overload; passing any other entity type throws
        // ClassCastException.
        return toContentValues((OpenTare) entity);
    }

    @Override
    public String selectSql(boolean onlyThis) {
        if (onlyThis) {
            return super.selectSql(onlyThis);
        }
        return query;
    }

    @Override
    public String getTableName() {
        return "DOCUMENTS_OPEN_TARE";
    }

    protected ContentValues toContentValues(OpenTare item) {
        ContentValues values = new ContentValues();

        if (item.getId() != null) {
            values.put("ID", item.getId());
        }

        return values;
    }

    public OpenTare fromCursor(Cursor cursor, boolean onlyThis, String docAlias) {
        if (!onlyThis && (docAlias == null || docAlias.isEmpty())) {
            docAlias = "DOCUMENTS_OPEN_TARE";
        }

        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no column
        // under the prefixed name, so the alias must match the one the select used.
        int idCol = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", docAlias));

        // A NULL ID maps to null, so callers must check the result before use.
        if (cursor.isNull(idCol))
            return null;

        return new OpenTare(cursor.getLong(idCol));
    }
}
