/*
 * Maps return documents to and from DOCUMENTS_RETURN, whose row holds the document ID and a
 * DESCRIPTION. selectSql with onlyThis false gives a query that joins DOCUMENTS to its open and
 * close users and to its return row. fromCursor reads ID and DESCRIPTION from such a row, and
 * toContentValues writes a ReturnDocument's ID and reason back.
 */
package ru.obvonex.tabletpos.engine.database.documents;

import android.content.ContentValues;
import android.database.Cursor;

import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.document.ReturnDocument;

public class ReturnDocumentTable extends AbstractDao {
    public static final String columns = DocumentTable.BASE_COLUMNS + ", " +
            QueryBuilder.aliasColumn("ID", "DOCUMENTS_RETURN") + ", " +
            QueryBuilder.aliasColumn("DESCRIPTION", "DOCUMENTS_RETURN");
    /**
     * The inner join returns only documents that have a DOCUMENTS_RETURN row; the left joins keep
     * documents that have no open or close user.
     */
    public static final String query = "select " + columns + " from DOCUMENTS " +
            "LEFT JOIN USERS AS DOCUMENTS_OPEN_USERS ON DOCUMENTS.OPEN_USER_CODE = DOCUMENTS_OPEN_USERS.CODE " +
            "LEFT JOIN USERS AS DOCUMENTS_CLOSE_USERS ON DOCUMENTS.CLOSE_USER_CODE = DOCUMENTS_CLOSE_USERS.CODE " +
            "INNER JOIN DOCUMENTS_RETURN ON DOCUMENTS_RETURN.ID = DOCUMENTS.ID";

    public ReturnDocumentTable(TransactionManager tm) {
        super(tm);
    }

    @Override
    public Object mapRow(Cursor cursor, boolean onlyThis, String docAlias) {
        return fromCursor(cursor, onlyThis, docAlias);
    }

    @Override
    protected ContentValues toContentValues(IdentifiedEntity entity) {
        return toContentValues((ReturnDocument) entity);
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
        return "DOCUMENTS_RETURN";
    }

    protected ContentValues toContentValues(ReturnDocument item) {
        ContentValues values = new ContentValues();

        if (item.getId() != null) {
            values.put("ID", item.getId());
        }

        // An explicit NULL is written when there is no reason, so an update clears any previously
        // stored DESCRIPTION.
        if (item.getReason() == null) {
            values.putNull("DESCRIPTION");
        } else {
            values.put("DESCRIPTION", item.getReason());
        }

        return values;
    }

    public ReturnDocument fromCursor(Cursor cursor, boolean onlyThis, String docAlias) {
        // With onlyThis true and a null alias, the alias stays null and is passed to prefixColumn
        // as it is.
        if (!onlyThis && (docAlias == null || docAlias.isEmpty())) {
            docAlias = "DOCUMENTS_RETURN";
        }

        int idCol = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", docAlias));
        int descriptionCol = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("DESCRIPTION", docAlias));

        if (cursor.isNull(idCol))
            return null;

        // The second argument is the DESCRIPTION text, the value written from getReason.
        return new ReturnDocument(cursor.getLong(idCol),
                cursor.getString(descriptionCol));
    }
}
