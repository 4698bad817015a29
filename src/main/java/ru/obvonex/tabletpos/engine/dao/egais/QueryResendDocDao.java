/*
 * Maps WbRegIdDocument objects, each an owner plus a WB_REG_ID value, to and from rows of the
 * EGAIS_QUERY_RESEND_DOC table. It adds no query-specific column handling beyond the AbstractDao
 * base.
 */
package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;

import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.egais2.WbRegIdDocument;

public final class QueryResendDocDao extends AbstractDao {
    private static final String TABLE_NAME = "EGAIS_QUERY_RESEND_DOC";

    private static final String COL_ID = "ID";
    private static final String COL_OWNER = "OWNER";
    private static final String COL_WBREG_ID = "WB_REG_ID";

    public QueryResendDocDao(TransactionManager db) {
        super(db);
    }

    @Override
    public ContentValues toContentValues(IdentifiedEntity e) {
        // Any other entity type fails here with ClassCastException.
        return buildValues((WbRegIdDocument) e);
    }

    protected ContentValues buildValues(WbRegIdDocument i) {
        ContentValues values = new ContentValues();
        // ID is put into the values only when non-null, while owner and WB_REG_ID are always
        // written.
        if (i.getId() != null)
            values.put(COL_ID, i.getId());
        values.put(COL_OWNER, i.getOwner());
        values.put(COL_WBREG_ID, i.getWbregId());
        return values;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public WbRegIdDocument mapRow(Cursor c, boolean prefixed, String prefix) {
        // A missing prefixed column makes getColumnIndexOrThrow throw IllegalArgumentException. A
        // row with a null ID still produces a document.
        int colIndexId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(COL_ID, prefix));
        int colIndexOwner = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(COL_OWNER, prefix));
        int colIndexWbRegId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(COL_WBREG_ID, prefix));

        return new WbRegIdDocument(
                QueryBuilder.getNullableLong(c, colIndexId),
                QueryBuilder.getNullableString(c, colIndexOwner),
                QueryBuilder.getNullableString(c, colIndexWbRegId)
        );
    }
}
