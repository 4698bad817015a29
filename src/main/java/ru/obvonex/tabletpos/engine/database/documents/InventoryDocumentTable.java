/*
 * Maps inventory documents between Android cursors and ContentValues for DOCUMENTS_INVENTORY,
 * which holds an ID and a CAPTION per document. With onlyThis false, selectSql returns a query
 * that joins each DOCUMENTS row to its users and to its inventory row, and fromCursor reads the
 * detail columns under the DOCUMENTS_INVENTORY alias. With onlyThis true, both defer to the base
 * class query and to the caller's alias. toContentValues is the write path.
 */
package ru.obvonex.tabletpos.engine.database.documents;

import android.content.ContentValues;
import android.database.Cursor;

import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.document.Inventory;

public class InventoryDocumentTable extends AbstractDao {
    public static final String columns = DocumentTable.BASE_COLUMNS + ", " +
            QueryBuilder.aliasColumn("ID", "DOCUMENTS_INVENTORY") + ", " +
            QueryBuilder.aliasColumn("CAPTION", "DOCUMENTS_INVENTORY");
    /**
     * The LEFT JOINs keep documents that have no matching open or close user; the INNER JOIN keeps
     * only documents that have an inventory row.
     */
    public static final String query = "select " + columns + " from DOCUMENTS " +
            "LEFT JOIN USERS AS DOCUMENTS_OPEN_USERS ON DOCUMENTS.OPEN_USER_CODE = DOCUMENTS_OPEN_USERS.CODE " +
            "LEFT JOIN USERS AS DOCUMENTS_CLOSE_USERS ON DOCUMENTS.CLOSE_USER_CODE = DOCUMENTS_CLOSE_USERS.CODE " +
            "INNER JOIN DOCUMENTS_INVENTORY ON DOCUMENTS_INVENTORY.ID = DOCUMENTS.ID";

    public InventoryDocumentTable(TransactionManager tm) {
        super(tm);
    }

    @Override
    public Object mapRow(Cursor cursor, boolean onlyThis, String docAlias) {
        return fromCursor(cursor, onlyThis, docAlias);
    }

    @Override
    protected ContentValues toContentValues(IdentifiedEntity entity) {
        // The cast selects the Inventory overload below, not this method again; any other entity
        // type throws ClassCastException.
        return toContentValues((Inventory) entity);
    }

    @Override
    public String selectSql(boolean onlyThis) {
        if (onlyThis) {
            return super.selectSql(true);
        }
        return query;
    }

    @Override
    public String getTableName() {
        return "DOCUMENTS_INVENTORY";
    }

    protected ContentValues toContentValues(Inventory item) {
        ContentValues values = new ContentValues();

        if (item.getId() != null) {
            values.put("ID", item.getId());
        }

        // CAPTION is filled from the item's toString, and fromCursor passes it back to the
        // constructor.
        values.put("CAPTION", item.toString());

        return values;
    }

    public Inventory fromCursor(Cursor cursor, boolean onlyThis, String docAlias) {
        if (!onlyThis && (docAlias == null || docAlias.isEmpty())) {
            docAlias = "DOCUMENTS_INVENTORY";
        }

        int idCol = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", docAlias));
        int captionCol = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("CAPTION", docAlias));

        if (cursor.isNull(idCol))
            return null;

        return new Inventory(cursor.getLong(idCol), cursor.getString(captionCol));
    }
}
