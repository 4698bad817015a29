/*
 * Maps revaluation documents to and from DOCUMENTS_REVALUATION, whose row holds a
 * BASE_DOCUMENT_NUMBER and a BASE_DOCUMENT_DATE. Writes go through toContentValues, which stores
 * getItemId as the number and converts the revaluation date with SqlHelper.toSqlValue. Reads go
 * through selectSql and fromCursor, which parse that text back with SqlHelper.parseSqlDate. The
 * two SqlHelper calls form a pair: parseSqlDate must accept whatever toSqlValue stores.
 */
package ru.obvonex.tabletpos.engine.database.documents;

import android.content.ContentValues;
import android.database.Cursor;

import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.document.Revaluation;

public class RevaluationDocumentTable extends AbstractDao {
    public static final String columns = DocumentTable.BASE_COLUMNS + ", " +
            QueryBuilder.aliasColumn("ID", "DOCUMENTS_REVALUATION") + ", " +
            QueryBuilder.aliasColumn("BASE_DOCUMENT_NUMBER", "DOCUMENTS_REVALUATION") + ", " +
            QueryBuilder.aliasColumn("BASE_DOCUMENT_DATE", "DOCUMENTS_REVALUATION");
    /**
     * The joined query returns the shared document columns together with the three revaluation
     * columns that fromCursor reads.
     */
    public static final String query = "select " + columns + " from DOCUMENTS " +
            "LEFT JOIN USERS AS DOCUMENTS_OPEN_USERS ON DOCUMENTS.OPEN_USER_CODE = DOCUMENTS_OPEN_USERS.CODE " +
            "LEFT JOIN USERS AS DOCUMENTS_CLOSE_USERS ON DOCUMENTS.CLOSE_USER_CODE = DOCUMENTS_CLOSE_USERS.CODE " +
            "INNER JOIN DOCUMENTS_REVALUATION ON DOCUMENTS_REVALUATION.ID = DOCUMENTS.ID";

    public RevaluationDocumentTable(TransactionManager tm) {
        super(tm);
    }

    @Override
    public Object mapRow(Cursor cursor, boolean onlyThis, String docAlias) {
        return fromCursor(cursor, onlyThis, docAlias);
    }

    @Override
    protected ContentValues toContentValues(IdentifiedEntity entity) {
        return toContentValues((Revaluation) entity);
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
        return "DOCUMENTS_REVALUATION";
    }

    protected ContentValues toContentValues(Revaluation item) {
        ContentValues values = new ContentValues();

        if (item.getId() != null) {
            values.put("ID", item.getId());
        }

        values.put("BASE_DOCUMENT_NUMBER", item.getItemId());
        // The date is converted here and parsed back in fromCursor; changing one conversion
        // without the other would make stored dates unreadable.
        values.put("BASE_DOCUMENT_DATE", SqlHelper.toSqlValue(item.getRevaluationDate()));

        return values;
    }

    public Revaluation fromCursor(Cursor cursor, boolean onlyThis, String docAlias) {
        if (!onlyThis && (docAlias == null || docAlias.isEmpty())) {
            // The default alias is the same table name that columns passes to aliasColumn.
            docAlias = "DOCUMENTS_REVALUATION";
        }

        int idCol = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", docAlias));
        int itemIdCol = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("BASE_DOCUMENT_NUMBER", docAlias));
        int revaluationDateCol = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("BASE_DOCUMENT_DATE", docAlias));

        if (cursor.isNull(idCol))
            return null;

        // The number is read with getLong, and the date is read from its string form.
        return new Revaluation(cursor.getLong(idCol),
                cursor.getLong(itemIdCol),
                SqlHelper.parseSqlDate(cursor.getString(revaluationDateCol)));
    }
}
