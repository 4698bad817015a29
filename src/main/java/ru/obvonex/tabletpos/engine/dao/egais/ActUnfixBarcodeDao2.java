/*
 * Maps InformBRecord objects to and from rows of EGAIS_ACT_UNFIX_BARCODE_POSITION for the
 * AbstractDao base, which calls mapRow when reading a cursor and toContentValues when writing.
 * Reading looks up the four columns by name, with an optional prefix, and writing fills
 * ContentValues under the same four names, so both methods must change together.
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
import ru.obvonex.tabletpos.engine.egais2.InformBRecord;

public final class ActUnfixBarcodeDao2 extends AbstractDao {

    public static final Companion Companion = new Companion(null);

    public ActUnfixBarcodeDao2(TransactionManager db) {
        super(db);
        Intrinsics.checkParameterIsNotNull(db, "db");
    }

    @Override
    public Object mapRow(@NotNull Cursor c, boolean isJoinedQuery, String prefix) {
        // The prefix picks the column names used when this table's columns appear in a joined
        // result; isJoinedQuery is only passed through.
        return mapEntity(c, isJoinedQuery, prefix);
    }

    @Override
    public ContentValues toContentValues(@NotNull IdentifiedEntity entity) {
        return entityToValues((InformBRecord) entity);
    }

    public InformBRecord mapEntity(@NotNull Cursor c, boolean isJoinedQuery, String prefix) {
        Intrinsics.checkParameterIsNotNull(c, "c");

        // getColumnIndexOrThrow throws IllegalArgumentException if a prefixed column is missing
        // from the cursor, so the query must select all four columns.
        int colId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", prefix));
        int colActUnFixBarcodeId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ACT_UNFIX_BARCODE_ID", prefix));
        int colIdentity = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("IDENTITY", prefix));
        int colInformBRegId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("INFORM_B_REG_ID", prefix));

        // Unlike ActUnfixBarcodePositionDao.mapEntity, a row is mapped even when its ID is null,
        // and any of the four fields may be null.
        return new InformBRecord(
                QueryBuilder.getNullableLong(c, colId),
                QueryBuilder.getNullableLong(c, colActUnFixBarcodeId),
                QueryBuilder.getNullableString(c, colIdentity),
                QueryBuilder.getNullableString(c, colInformBRegId)
        );
    }

    @NotNull
    protected ContentValues entityToValues(@NotNull InformBRecord entity) {
        Intrinsics.checkParameterIsNotNull(entity, "entity");

        ContentValues values = new ContentValues();
        // ID is put only when the record already has one, so the values for a new record carry no
        // ID column.
        if (entity.getId() != null) {
            values.put("ID", entity.getId());
        }
        // The record's number goes into ACT_UNFIX_BARCODE_ID, the column mapEntity reads back into
        // the second constructor argument.
        values.put("ACT_UNFIX_BARCODE_ID", entity.getNumber());
        values.put("IDENTITY", entity.getIdentity());
        values.put("INFORM_B_REG_ID", entity.getInformBRegId());
        return values;
    }

    @Override
    public String getTableName() {
        return "EGAIS_ACT_UNFIX_BARCODE_POSITION";
    }

    /**
     * Holds no state; the public constructor that takes a marker delegates to the private one and
     * is what the static Companion field uses.
     */
    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
