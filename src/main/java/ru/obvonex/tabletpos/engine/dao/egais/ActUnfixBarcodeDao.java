/*
 * Maps rows of EGAIS_ACT_UNFIX_BARCODE to ActRecord objects and back. readEntity turns every
 * cursor row into an ActRecord without first checking the ID. buildValues writes the same columns,
 * with IDENTITY holding the reference, NOTE the comment, and STATE the enum constant's name.
 */
package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;

import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.egais2.ActRecord;

public final class ActUnfixBarcodeDao extends AbstractDao {
    public static final Companion companion = new Companion();

    @Override
    public String getTableName() {
        return "EGAIS_ACT_UNFIX_BARCODE";
    }

    public ActRecord readEntity(Cursor c, boolean isJoined, String tableAlias) {
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks any of these
        // aliased columns.
        final int colIndexID = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", tableAlias));
        final int colIndexOwner = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("OWNER", tableAlias));
        final int colIndexIdentity = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("IDENTITY", tableAlias));
        final int colIndexNumber = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("NUMBER", tableAlias));
        final int colIndexActDate = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ACT_DATE", tableAlias));
        final int colIndexNote = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("NOTE", tableAlias));
        final int colIndexState = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("STATE", tableAlias));

        // No null check on ID precedes construction, so every row produces an ActRecord.
        return new ActRecord(
                QueryBuilder.getNullableLong(c, colIndexID),
                QueryBuilder.getNullableString(c, colIndexOwner),
                QueryBuilder.getNullableString(c, colIndexIdentity),
                QueryBuilder.getNullableString(c, colIndexNumber),
                SqlHelper.parseSqlDate(c.getString(colIndexActDate)),
                QueryBuilder.getNullableString(c, colIndexNote),
                ActRecord.ActRecordState.valueOf(c.getString(colIndexState)));
    }

    protected ContentValues buildValues(ActRecord entity) {
        final ContentValues cv = new ContentValues();
        // ID is put only when set, so a new record's values omit it.
        if (entity.getId() != null) cv.put("ID", entity.getId());
        cv.put("IDENTITY", entity.getReference());
        cv.put("OWNER", entity.getOwner());
        cv.put("NUMBER", entity.getNumber());
        // SqlHelper.toSqlValue and parseSqlDate must keep the same date format.
        cv.put("ACT_DATE", SqlHelper.toSqlValue(entity.getActDate()));
        cv.put("NOTE", entity.getComment());
        // name() pairs with valueOf in readEntity. A null state throws NullPointerException here.
        cv.put("STATE", entity.getState().name());
        return cv;
    }

    @Override
    public ContentValues toContentValues(IdentifiedEntity entity) {
        // An entity that is not an ActRecord fails the cast with ClassCastException.
        return buildValues((ActRecord) entity);
    }

    @Override
    public Object mapRow(Cursor cursor, boolean isJoined, String tableAlias) {
        return readEntity(cursor, isJoined, tableAlias);
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public ActUnfixBarcodeDao(TransactionManager db) {
        super(db);
    }
}
