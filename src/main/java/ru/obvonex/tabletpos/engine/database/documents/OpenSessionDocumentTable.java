/*
 * Maps open-session documents, whose DOCUMENTS_OPEN_SESSION row carries only the document ID.
 * selectSql with onlyThis false returns a query that joins DOCUMENTS to its open and close users
 * and, by inner join, to DOCUMENTS_OPEN_SESSION, so only documents with such a row come back.
 * fromCursor then reads the ID under the DOCUMENTS_OPEN_SESSION alias, and toContentValues writes
 * the ID when the entity has one.
 */
package ru.obvonex.tabletpos.engine.database.documents;

import android.content.ContentValues;
import android.database.Cursor;

import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.document.OpenSession;

public class OpenSessionDocumentTable extends AbstractDao {
    public static final String columns = DocumentTable.BASE_COLUMNS + ", " +
            QueryBuilder.aliasColumn("ID", "DOCUMENTS_OPEN_SESSION");
    public static final String query = "select " + columns + " from DOCUMENTS " +
            "LEFT JOIN USERS AS DOCUMENTS_OPEN_USERS ON DOCUMENTS.OPEN_USER_CODE = DOCUMENTS_OPEN_USERS.CODE " +
            "LEFT JOIN USERS AS DOCUMENTS_CLOSE_USERS ON DOCUMENTS.CLOSE_USER_CODE = DOCUMENTS_CLOSE_USERS.CODE " +
            "INNER JOIN DOCUMENTS_OPEN_SESSION ON DOCUMENTS_OPEN_SESSION.ID = DOCUMENTS.ID";

    public OpenSessionDocumentTable(TransactionManager tm) {
        super(tm);
    }

    @Override
    public Object mapRow(Cursor cursor, boolean onlyThis, String docAlias) {
        return fromCursor(cursor, onlyThis, docAlias);
    }

    @Override
    protected ContentValues toContentValues(IdentifiedEntity entity) {
        return toContentValues((OpenSession) entity);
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
        return "DOCUMENTS_OPEN_SESSION";
    }

    protected ContentValues toContentValues(OpenSession item) {
        ContentValues values = new ContentValues();

        // An entity with a null ID yields an empty ContentValues.
        if (item.getId() != null) {
            values.put("ID", item.getId());
        }

        return values;
    }

    public OpenSession fromCursor(Cursor cursor, boolean onlyThis, String docAlias) {
        // A null or empty alias is replaced only for the joined query; with onlyThis true the
        // caller's alias is passed on unchanged.
        if (!onlyThis && (docAlias == null || docAlias.isEmpty())) {
            docAlias = "DOCUMENTS_OPEN_SESSION";
        }

        int idCol = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", docAlias));

        // A NULL ID means there is no session row to map, so callers receive null rather than an
        // object.
        if (cursor.isNull(idCol))
            return null;

        return new OpenSession(cursor.getLong(idCol));
    }
}
