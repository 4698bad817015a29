/*
 * Maps WaybillRequestEntity objects to and from rows of the EGAIS_INFO_VERSION_TTN table for the
 * AbstractDao base. toContentValues turns an entity into column values for writing, and mapRow
 * rebuilds one from the current cursor row. The waybill type is written with name() and read back
 * with valueOf, so the two methods must stay in step.
 */
package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;

import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.egais.dto.WaybillRequestEntity;
import ru.obvonex.tabletpos.engine.egais.dto.WaybillType;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

public final class InfoVersionTtnDao extends AbstractDao {
    private static final String TABLE_NAME = "EGAIS_INFO_VERSION_TTN";

    private static final String COL_ID = "ID";
    private static final String COL_OWNER = "OWNER";
    private static final String COL_CLIENT_ID = "CLIENT_ID";
    private static final String COL_WB_TYPE_USED = "WB_TYPE_USED";

    public InfoVersionTtnDao(TransactionManager db) {
        super(db);
    }

    @Override
    public ContentValues toContentValues(IdentifiedEntity e) {
        // Any entity that is not a WaybillRequestEntity fails here with ClassCastException.
        return buildValues((WaybillRequestEntity) e);
    }

    protected ContentValues buildValues(WaybillRequestEntity doc) {
        ContentValues values = new ContentValues();
        // A null ID is left out of the values entirely rather than stored as null.
        if (doc.getId() != null)
            values.put(COL_ID, doc.getId());
        values.put(COL_OWNER, doc.getOwner());
        values.put(COL_CLIENT_ID, doc.getClientId());
        values.put(COL_WB_TYPE_USED, doc.getWbType().name());
        return values;
    }

    @Override
    public WaybillRequestEntity mapRow(Cursor c, boolean prefixed, String prefix) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks a column
        // under the given prefix, so the query must select all four.
        int colIndexId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(COL_ID, prefix));
        int colIndexOwner = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(COL_OWNER, prefix));
        int colIndexClientId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(COL_CLIENT_ID, prefix));
        int colIndexWbTypeUsed = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(COL_WB_TYPE_USED, prefix));

        WaybillRequestEntity doc = null;

        // A row with a null ID yields null rather than an entity. For a non-null ID, a stored type
        // name that matches no WaybillType constant makes valueOf throw IllegalArgumentException.
        if (!c.isNull(colIndexId)) {
            doc = new WaybillRequestEntity(
                    QueryBuilder.getNullableLong(c, colIndexId),
                    QueryBuilder.getNullableString(c, colIndexOwner),
                    QueryBuilder.getNullableString(c, colIndexClientId),
                    WaybillType.valueOf(c.getString(colIndexWbTypeUsed))
            );
        }

        return doc;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
