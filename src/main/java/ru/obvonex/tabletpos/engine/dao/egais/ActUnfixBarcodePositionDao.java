/*
 * Maps MarkLabelPosition objects, one MARK string per row with a reference to an unfix-barcode
 * position, to and from EGAIS_ACT_UNFIX_BARCODE_POSITION_MARK. AbstractDao calls mapRow to read
 * and toContentValues to write, and both route to the typed methods below, which must agree on the
 * same three column names.
 */
package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.egais2.MarkLabelPosition;

public final class ActUnfixBarcodePositionDao extends AbstractDao {

    public static final Companion Companion = new Companion(null);

    public ActUnfixBarcodePositionDao(TransactionManager db) {
        super(db);
        Intrinsics.checkParameterIsNotNull(db, "db");
    }

    @Override
    public Object mapRow(@NotNull Cursor c, boolean isJoinedQuery, String prefix) {
        return mapEntity(c, isJoinedQuery, prefix);
    }

    @Override
    public ContentValues toContentValues(@NotNull IdentifiedEntity entity) {
        // The cast throws ClassCastException if anything other than a MarkLabelPosition is passed
        // in.
        return entityToValues((MarkLabelPosition) entity);
    }

    public MarkLabelPosition mapEntity(@NotNull Cursor c, boolean isJoinedQuery, String prefix) {
        Intrinsics.checkParameterIsNotNull(c, "c");

        // Columns are found through the prefix, so the same mapper reads plain rows as well as
        // this table's prefixed columns in a joined result.
        int colIndexId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", prefix));
        int colIndexActUnFixBarcodePositionId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ACT_UNFIX_BARCODE_POSITION_ID", prefix));
        int colIndexMark = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("MARK", prefix));

        // A row whose ID is null yields null instead of an entity, so callers of mapRow must
        // handle a null result.
        MarkLabelPosition entity = null;
        if (!c.isNull(colIndexId)) {
            entity = new MarkLabelPosition(
                    QueryBuilder.getNullableLong(c, colIndexId),
                    QueryBuilder.getNullableLong(c, colIndexActUnFixBarcodePositionId),
                    QueryBuilder.getNullableString(c, colIndexMark)
            );
        }
        return entity;
    }

    @NotNull
    protected ContentValues entityToValues(@NotNull MarkLabelPosition entity) {
        Intrinsics.checkParameterIsNotNull(entity, "entity");

        ContentValues values = new ContentValues();
        // ID is included only when set, so the values for a new mark leave that column out.
        if (entity.getId() != null) {
            values.put("ID", entity.getId());
        }
        // getNumber fills ACT_UNFIX_BARCODE_POSITION_ID, which mapEntity passes back as the second
        // constructor argument.
        values.put("ACT_UNFIX_BARCODE_POSITION_ID", entity.getNumber());
        values.put("MARK", entity.getMark());

        return values;
    }

    @Override
    public String getTableName() {
        return "EGAIS_ACT_UNFIX_BARCODE_POSITION_MARK";
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
