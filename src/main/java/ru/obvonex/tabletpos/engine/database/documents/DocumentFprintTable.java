/*
 * Maps fiscal-print documents, whose own table holds only an ID, between DOCUMENTS_FPRINT rows and
 * FiscalPrint objects. Its select query adds an inner join on DOCUMENTS_FPRINT to the shared
 * DOCUMENTS columns and both user joins, so it returns only documents that have a fiscal-print
 * row.
 */
package ru.obvonex.tabletpos.engine.database.documents;

import android.content.ContentValues;
import android.database.Cursor;

import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.document.FiscalPrint;

public class DocumentFprintTable extends AbstractDao {

    public DocumentFprintTable(TransactionManager transactionManager) {
        super(transactionManager);
    }

    @Override
    public String selectSql(boolean withOrder) {
        // Without ordering the fixed join query is returned; with ordering the superclass builds
        // the SQL.
        return withOrder ? super.selectSql(withOrder) : SELECT_QUERY;
    }

    @Override
    public Object mapRow(Cursor cursor, boolean strict, String subPrefix) {
        return readFprint(cursor, strict, subPrefix);
    }

    @Override
    protected ContentValues toContentValues(IdentifiedEntity item) {
        return toContentValues((FiscalPrint) item);
    }

    public static final String COLUMNS = DocumentTable.BASE_COLUMNS + ", " + QueryBuilder.aliasColumn("ID", "DOCUMENTS_FPRINT");

    public static final String SELECT_QUERY = "select " + COLUMNS +
            " from DOCUMENTS " +
            "LEFT JOIN USERS AS DOCUMENTS_OPEN_USERS ON DOCUMENTS.OPEN_USER_CODE = DOCUMENTS_OPEN_USERS.CODE " +
            "LEFT JOIN USERS AS DOCUMENTS_CLOSE_USERS ON DOCUMENTS.CLOSE_USER_CODE = DOCUMENTS_CLOSE_USERS.CODE " +
            "INNER JOIN DOCUMENTS_FPRINT ON DOCUMENTS_FPRINT.ID = DOCUMENTS.ID";

    @Override
    public String getTableName() {
        return "DOCUMENTS_FPRINT";
    }

    protected ContentValues toContentValues(FiscalPrint item) {
        ContentValues values = new ContentValues();
        // ID is written only when set; with a null ID the values stay empty.
        if (item.getId() != null) {
            values.put("ID", item.getId());
        }
        return values;
    }

    public FiscalPrint readFprint(Cursor cursor, boolean strict, String subPrefix) {
        // Prefix choice: non-strict with a null or empty subPrefix reads the ID under
        // DOCUMENTS_FPRINT; in every other case subPrefix is used as given, even when it is null.
        int idIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", !strict && (subPrefix == null || subPrefix.isEmpty()) ? "DOCUMENTS_FPRINT" : subPrefix));

        FiscalPrint document = null;

        // A NULL ID yields null instead of an object.
        if (!cursor.isNull(idIndex)) {
            Long id = cursor.getLong(idIndex);
            document = new FiscalPrint(id);
        }
        return document;
    }
}
