/*
 * Converts RestsDocument entities to and from rows of the EGAIS_REPLY_REST_BCODE table.
 * entityToValues builds the ContentValues written for an entity, and readRestBarcode rebuilds one
 * from a cursor row. mapRow and toContentValues route the AbstractDao hooks to these two methods,
 * and both directions use the columns ID, OWNER, RESTS_DATE and INFORM_B_REG_ID.
 */
package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.egais2.RestsDocument;

public final class ReplyRestBarcodeDao extends AbstractDao {
    public static final Companion COMPANION = new Companion(null);

    @Override
    public String getTableName() {
        return "EGAIS_REPLY_REST_BCODE";
    }

    public ReplyRestBarcodeDao(TransactionManager db) {
        super(db);
        Intrinsics.checkParameterIsNotNull(db, "db");
    }

    @Override
    public Object mapRow(Cursor cursor, boolean z, String str) {
        return readRestBarcode(cursor, z, str);
    }

    @Override
    public ContentValues toContentValues(IdentifiedEntity identifiedEntity) {
        return entityToValues((RestsDocument) identifiedEntity);
    }

    /**
     * No row is skipped here: a null ID is passed to the constructor as is. Owner, the parsed
     * rests date and INFORM_B_REG_ID must be non-null, or the checks throw IllegalStateException.
     * A column missing after prefixing with str throws IllegalArgumentException from
     * getColumnIndexOrThrow.
     */
    public RestsDocument readRestBarcode(Cursor cursor, boolean z, String str) {
        Intrinsics.checkParameterIsNotNull(cursor, "c");
        int colIndexId = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", str));
        int colIndexOwner = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("OWNER", str));
        int colIndexRestsDate = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("RESTS_DATE", str));
        int colIndexInformBRegId = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("INFORM_B_REG_ID", str));
        Long id = QueryBuilder.getNullableLong(cursor, colIndexId);
        String owner = QueryBuilder.getNullableString(cursor, colIndexOwner);
        Intrinsics.checkExpressionValueIsNotNull(owner, "SQLUtils.getString(c, colIndexOwner)");
        // The date is read as text and converted with SqlHelper.parseSqlDate, the reverse of the
        // SqlHelper.toSqlValue call in entityToValues.
        Date restsDate = SqlHelper.parseSqlDate(cursor.getString(colIndexRestsDate));
        Intrinsics.checkExpressionValueIsNotNull(restsDate, "DBUtils.convertDateFromD\u2026tring(colIndexRestsDate))");
        String informBRegId = QueryBuilder.getNullableString(cursor, colIndexInformBRegId);
        Intrinsics.checkExpressionValueIsNotNull(informBRegId, "SQLUtils.getString(c, colIndexInformBRegId)");
        return new RestsDocument(id, owner, restsDate, informBRegId);
    }

    protected ContentValues entityToValues(RestsDocument entity) {
        Intrinsics.checkParameterIsNotNull(entity, "entity");
        ContentValues values = new ContentValues();
        // An entity without an ID writes no ID column at all.
        if (entity.getId() != null) {
            values.put("ID", entity.getId());
        }
        values.put("OWNER", entity.getOwner());
        values.put("RESTS_DATE", SqlHelper.toSqlValue(entity.getRestsDate()));
        values.put("INFORM_B_REG_ID", entity.getInformBRegId());
        return values;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
