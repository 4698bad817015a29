/*
 * Maps rows of EGAIS_ACT_FIX_BARCODE_POSITION to InformBReference objects and back. Each row ties
 * a parent act id to an INFORM_B_REG_ID value. A FixBarcodeIdCriteria request narrows a query to
 * one act's positions: getWhereColumns adds the condition on ACT_FIX_BARCODE_ID and
 * getSelectColumns collects the same criteria's arguments.
 */
package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.data.filter.FixBarcodeIdCriteria;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.egais2.InformBReference;

public final class ActFixBarcodePositionDao extends AbstractDao {
    public static final Companion companion = new Companion();

    @Override
    public String getTableName() {
        return "EGAIS_ACT_FIX_BARCODE_POSITION";
    }

    public InformBReference readEntity(Cursor c, boolean isJoined, String tableAlias) {
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks any of these
        // aliased columns.
        final int colIndexId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", tableAlias));
        final int colActFixBarcodeId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ACT_FIX_BARCODE_ID", tableAlias));
        final int colIndexIdentity = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("IDENTITY", tableAlias));
        final int colInformBRegId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("INFORM_B_REG_ID", tableAlias));
        // Every row yields an object, since no column is checked for null first. A row with a null
        // ID still becomes an InformBReference built from what getNullableLong returns.
        return new InformBReference(QueryBuilder.getNullableLong(c, colIndexId),
                QueryBuilder.getNullableLong(c, colActFixBarcodeId),
                QueryBuilder.getNullableString(c, colIndexIdentity),
                QueryBuilder.getNullableString(c, colInformBRegId));
    }

    protected ContentValues buildValues(InformBReference entity) {
        final ContentValues cv = new ContentValues();
        // ID is put only when the entity has one, so a new position's values omit it.
        if (entity.getId() != null) cv.put("ID", entity.getId());
        // The parent act id travels in the entity's number field, and readEntity passes this
        // column back as the second constructor argument.
        cv.put("ACT_FIX_BARCODE_ID", entity.getNumber());
        cv.put("IDENTITY", entity.getIdentity());
        cv.put("INFORM_B_REG_ID", entity.getInformBRegId());
        return cv;
    }

    @Override
    public List<String> getWhereColumns(QueryBase request) {
        List<String> resultList = super.getWhereColumns(request);
        if (request != null) {
            if (request instanceof FixBarcodeIdCriteria) {
                FixBarcodeIdCriteria criteria = (FixBarcodeIdCriteria) request;
                String condition = QueryBuilder.conditionToSql(
                        getTableName() + ".ACT_FIX_BARCODE_ID", criteria.getCriteria());
                // A null condition adds nothing, leaving the query unfiltered by act id.
                if (condition != null) {
                    resultList.add(condition);
                }
            }
        }
        return resultList;
    }

    @Override
    public List<String> getSelectColumns(QueryBase request) {
        List<String> resultList = super.getSelectColumns(request);
        if (request != null) {
            if (request instanceof FixBarcodeIdCriteria) {
                FixBarcodeIdCriteria criteria = (FixBarcodeIdCriteria) request;
                // Keyed on the same request type and criteria as getWhereColumns, so the two must
                // change together.
                QueryBuilder.collectArguments(resultList, criteria.getCriteria());
            }
        }
        return resultList;
    }

    @Override
    public ContentValues toContentValues(IdentifiedEntity entity) {
        // An entity that is not an InformBReference fails the cast with ClassCastException.
        return buildValues((InformBReference) entity);
    }

    @Override
    public Object mapRow(Cursor cursor, boolean isJoined, String tableAlias) {
        return readEntity(cursor, isJoined, tableAlias);
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public ActFixBarcodePositionDao(TransactionManager db) {
        super(db);
    }
}
