/*
 * Maps rows of EGAIS_ACT_FIX_BARCODE_POSITION_MARK to MarkCodePosition objects and back. Each row
 * holds one MARK string under a parent position id. readEntity returns null for a row without an
 * ID. A FixBarcodePositionIdCriteria request filters on ACT_FIX_BARCODE_POSITION_ID in
 * getWhereColumns, and the same criteria's arguments are collected in getSelectColumns.
 */
package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.data.filter.FixBarcodePositionIdCriteria;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.egais2.MarkCodePosition;

public final class ActFixBarcodePositionMarkDao extends AbstractDao {
    public static final Companion companion = new Companion();

    @Override
    public String getTableName() {
        return "EGAIS_ACT_FIX_BARCODE_POSITION_MARK";
    }

    public MarkCodePosition readEntity(Cursor c, boolean isJoined, String tableAlias) {
        // Indices are resolved before the ID check, so a missing column throws
        // IllegalArgumentException even for a row with a null ID.
        final int colIndexId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", tableAlias));
        final int colActFixBarcodePositionId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ACT_FIX_BARCODE_POSITION_ID", tableAlias));
        final int colIndexMark = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("MARK", tableAlias));

        MarkCodePosition resultValue = null;
        // A null ID gives null instead of a MarkCodePosition.
        if (!c.isNull(colIndexId)) {
            resultValue = new MarkCodePosition(
                    QueryBuilder.getNullableLong(c, colIndexId),
                    QueryBuilder.getNullableLong(c, colActFixBarcodePositionId),
                    QueryBuilder.getNullableString(c, colIndexMark));
        }
        return resultValue;
    }

    protected ContentValues buildValues(MarkCodePosition entity) {
        final ContentValues cv = new ContentValues();
        // ID is included only when set, so values for a new mark carry no ID column.
        if (entity.getId() != null) {
            cv.put("ID", entity.getId());
        }
        // The parent position id travels in the entity's number field, and readEntity passes it
        // back as the second constructor argument.
        cv.put("ACT_FIX_BARCODE_POSITION_ID", entity.getNumber());
        cv.put("MARK", entity.getMark());
        return cv;
    }

    @Override
    public ContentValues toContentValues(IdentifiedEntity entity) {
        // An entity that is not a MarkCodePosition fails the cast with ClassCastException.
        return buildValues((MarkCodePosition) entity);
    }

    @Override
    public List<String> getWhereColumns(QueryBase request) {
        List<String> resultList = super.getWhereColumns(request);
        if (request != null) {
            if (request instanceof FixBarcodePositionIdCriteria) {
                FixBarcodePositionIdCriteria criteria = (FixBarcodePositionIdCriteria) request;
                String s = QueryBuilder.conditionToSql(getTableName() + ".ACT_FIX_BARCODE_POSITION_ID",
                        criteria.getCriteria());
                // When conditionToSql returns null, nothing is added and the query is not narrowed
                // by position id.
                if (s != null) resultList.add(s);
            }
        }
        return resultList;
    }

    @Override
    public List<String> getSelectColumns(QueryBase request) {
        List<String> resultList = super.getSelectColumns(request);
        if (request != null) {
            if (request instanceof FixBarcodePositionIdCriteria) {
                FixBarcodePositionIdCriteria criteria = (FixBarcodePositionIdCriteria) request;
                // Keyed on the same request type and criteria as getWhereColumns, so change the
                // two together.
                QueryBuilder.collectArguments(resultList, criteria.getCriteria());
            }
        }
        return resultList;
    }

    @Override
    public Object mapRow(Cursor cursor, boolean isJoined, String tableAlias) {
        return readEntity(cursor, isJoined, tableAlias);
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public ActFixBarcodePositionMarkDao(TransactionManager db) {
        super(db);
    }
}
