/*
 * Maps rows of EGAIS_ACT_FIX_BARCODE to ActDocument2 objects and back. readEntity reads each
 * column by its optionally aliased name and returns null for a row without an ID. buildValues
 * produces the ContentValues for writes. Columns pair with fields the same way in both directions:
 * IDENTITY holds the reference, NOTE the comment, and STATE the enum constant's name.
 */
package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.egais2.ActDocument2;

public final class ActFixBarcodeDao extends AbstractDao {
    public static final Companion companion = new Companion();

    @Override
    public String getTableName() {
        return "EGAIS_ACT_FIX_BARCODE";
    }

    public ActDocument2 readEntity(Cursor c, boolean isJoined, String tableAlias) {
        // All indices are resolved before the ID check. A cursor missing any of these columns
        // therefore throws IllegalArgumentException even for a row whose ID is null.
        final int colIndexID = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", tableAlias));
        final int colIndexOwner = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("OWNER", tableAlias));
        final int colIndexIdentity = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("IDENTITY", tableAlias));
        final int colIndexNumber = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("NUMBER", tableAlias));
        final int colIndexActDate = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ACT_DATE", tableAlias));
        final int colIndexNote = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("NOTE", tableAlias));
        final int colIndexState = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("STATE", tableAlias));

        ActDocument2 resultValue = null;
        // A null ID yields null rather than an ActDocument2.
        if (!c.isNull(colIndexID)) {
            final Long id = QueryBuilder.getNullableLong(c, colIndexID);
            final String owner = QueryBuilder.getNullableString(c, colIndexOwner);
            final String reference = QueryBuilder.getNullableString(c, colIndexIdentity);
            final String number = QueryBuilder.getNullableString(c, colIndexNumber);
            final Date actDate = SqlHelper.parseSqlDate(c.getString(colIndexActDate));
            final String comment = QueryBuilder.getNullableString(c, colIndexNote);

            final String stateValue = c.getString(colIndexState);
            // Text that matches no constant throws IllegalArgumentException, and a null STATE
            // throws NullPointerException. Renaming a constant therefore makes rows already stored
            // under the old name unreadable.
            final ActDocument2.ActState state = ActDocument2.ActState.valueOf(stateValue);
            resultValue = new ActDocument2(id, owner, reference, number, actDate, comment, state);
        }
        return resultValue;
    }

    protected ContentValues buildValues(ActDocument2 entity) {
        final ContentValues cv = new ContentValues();
        // ID is included only when set, so a new act's values leave it out.
        if (entity.getId() != null) cv.put("ID", entity.getId());
        cv.put("IDENTITY", entity.getReference());
        cv.put("OWNER", entity.getOwner());
        cv.put("NUMBER", entity.getNumber());
        // The date goes through SqlHelper.toSqlValue and is read back with parseSqlDate, so the two
        // formats must agree.
        cv.put("ACT_DATE", SqlHelper.toSqlValue(entity.getActDate()));
        cv.put("NOTE", entity.getComment());
        // name() pairs with valueOf in readEntity. An entity with a null state throws
        // NullPointerException here.
        cv.put("STATE", entity.getState().name());
        return cv;
    }

    @Override
    public ContentValues toContentValues(IdentifiedEntity entity) {
        // An entity that is not an ActDocument2 fails the cast with ClassCastException.
        return buildValues((ActDocument2) entity);
    }

    @Override
    public Object mapRow(Cursor cursor, boolean isJoined, String tableAlias) {
        return readEntity(cursor, isJoined, tableAlias);
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public ActFixBarcodeDao(TransactionManager db) {
        super(db);
    }
}
