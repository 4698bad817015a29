/*
 * Maps write-off documents, which carry only an ID, between the DOCUMENTS_WRITE_OFF table and
 * WriteOffDocument. Non-smart reads use SELECT_QUERY, which joins the general DOCUMENTS row, its
 * opening and closing users and the write-off row. readWriteOff then pulls only the write-off ID
 * back out of that row.
 */
package ru.obvonex.tabletpos.engine.database.documents;

import android.content.ContentValues;
import android.database.Cursor;

import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.document.WriteOffDocument;

public class WriteOffDocumentDao extends AbstractDao {
    public WriteOffDocumentDao(TransactionManager db) {
        super(db);
    }

    @Override
    public String getTableName() {
        return "DOCUMENTS_WRITE_OFF";
    }

    @Override
    public String selectSql(boolean smart) {
        // With smart true the AbstractDao select is used; with smart false the fixed join below is
        // used.
        return (smart) ? super.selectSql(smart) : SELECT_QUERY;
    }

    /**
     * Only ID is written, and only when it is set, so an unsaved entity gives empty ContentValues.
     */
    protected ContentValues entityToValues(final WriteOffDocument entity) {
        final ContentValues values = new ContentValues();
        if (entity.getId() != null) {
            values.put("ID", entity.getId());
        }
        return values;
    }

    public WriteOffDocument readWriteOff(Cursor c, boolean addPrefix, String tableAlias) {
        // without a prefix flag and alias the column is taken from the write-off table
        final int idIdx = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", !addPrefix && (tableAlias == null || tableAlias.isEmpty()) ? "DOCUMENTS_WRITE_OFF" : tableAlias));
        // isNull is checked first because getLong gives no null for a SQL NULL (SQLite cursors
        // return 0). A null ID makes the method return null instead of a document.
        final Long id = c.isNull(idIdx) ? null : c.getLong(idIdx);
        return id == null ? null : new WriteOffDocument(id);
    }

    /**
     * The write-off ID is selected under an alias built from DOCUMENTS_WRITE_OFF, the same prefix
     * readWriteOff falls back to.
     */
    public static final String SELECT_COLUMNS =
            DocumentTable.BASE_COLUMNS + ", " +
                    QueryBuilder.aliasColumn("ID", "DOCUMENTS_WRITE_OFF");

    /**
     * The two USERS joins are LEFT, so documents with no open or close user still appear. The
     * DOCUMENTS_WRITE_OFF join is INNER, so only documents that have a write-off row do.
     */
    public static final String SELECT_QUERY = "select " +
            SELECT_COLUMNS +
            " from DOCUMENTS" +
            " LEFT JOIN USERS AS DOCUMENTS_OPEN_USERS ON DOCUMENTS.OPEN_USER_CODE = DOCUMENTS_OPEN_USERS.CODE" +
            " LEFT JOIN USERS AS DOCUMENTS_CLOSE_USERS ON DOCUMENTS.CLOSE_USER_CODE = DOCUMENTS_CLOSE_USERS.CODE" +
            " INNER JOIN DOCUMENTS_WRITE_OFF ON DOCUMENTS_WRITE_OFF.ID = DOCUMENTS.ID";

    @Override
    public Object mapRow(Cursor cursor, boolean addPrefix, String tableAlies) {
        return readWriteOff(cursor, addPrefix, tableAlies);
    }

    @Override
    protected ContentValues toContentValues(IdentifiedEntity object) {
        return entityToValues((WriteOffDocument)object);
    }
}
