/*
 * Maps rows of the EGAIS_WAY_BILL_ACT_POSITION_MARK table to MarkBarcodePosition objects and back.
 * The AbstractDao hooks mapRow and toContentValues hand off to readEntity, which builds an entity
 * from a cursor row, and to toValues, which builds the values to write. When the query is an
 * OptionalOperandHolder, getWhereColumns adds a filter on WAY_BILL_ACT_POSITION_ID and
 * getSelectColumns collects arguments from the same operand.
 */
package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.data.filter.OptionalOperandHolder;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.egais2.MarkBarcodePosition;

public final class WayBillActPositionMarkTable extends AbstractDao {
    /**
     * Holds no state and has a private constructor, so COMPANION is its only instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }

    @Override
    public Object mapRow(Cursor cursor, boolean z, String str) {
        // readEntity does not read z; only str, which is passed to prefixColumn, changes which
        // columns are looked up.
        return readEntity(cursor, z, str);
    }

    @Override
    public ContentValues toContentValues(IdentifiedEntity entity) {
        return toValues((MarkBarcodePosition) entity);
    }

    public WayBillActPositionMarkTable(TransactionManager transactionManager) {
        super(transactionManager);
    }

    public MarkBarcodePosition readEntity(Cursor cursor, boolean z, String str) {

        // Each column name goes through QueryBuilder.prefixColumn with str, and
        // getColumnIndexOrThrow throws IllegalArgumentException if any of the three is absent from
        // the cursor.
        int columnIndexOrThrow = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", str));
        int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("WAY_BILL_ACT_POSITION_ID", str));
        int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("MARK", str));

        MarkBarcodePosition markBarcodePosition;

        // A NULL ID means the row holds no entity: null is returned and the other two columns are
        // not read.
        if (cursor.isNull(columnIndexOrThrow)) {
            markBarcodePosition = null;
        } else {
            Object companion = MarkBarcodePosition.Companion;
            Long nullableLong = QueryBuilder.getNullableLong(cursor, columnIndexOrThrow);
            Long nullableLong2 = QueryBuilder.getNullableLong(cursor, columnIndexOrThrow2);
            String nullableString = QueryBuilder.getNullableString(cursor, columnIndexOrThrow3);
            markBarcodePosition = new MarkBarcodePosition(nullableLong, nullableLong2, nullableString);
        }

        return markBarcodePosition;


    }

    protected ContentValues toValues(MarkBarcodePosition markBarcodePosition) {
        ContentValues contentValues = new ContentValues();
        // ID is put only when set, so an entity without an id produces values with no ID key at
        // all.
        if (markBarcodePosition.getId() != null) {
            contentValues.put("ID", markBarcodePosition.getId());
        }
        // The value from getNumber goes into WAY_BILL_ACT_POSITION_ID, and readEntity reads that
        // column back as the second constructor argument.
        contentValues.put("WAY_BILL_ACT_POSITION_ID", markBarcodePosition.getNumber());
        contentValues.put("MARK", markBarcodePosition.getMark());
        return contentValues;
    }

    @Override
    public List<String> getWhereColumns(QueryBase queryBase) {
        List whereColumns = super.getWhereColumns(queryBase);
        if (queryBase != null) {
            if (queryBase instanceof OptionalOperandHolder) {
                // The column is qualified with getTableName(); a null result from conditionToSql
                // adds nothing.
                String conditionToSql = QueryBuilder.conditionToSql(getTableName() + ".WAY_BILL_ACT_POSITION_ID", ((OptionalOperandHolder) queryBase).getOperand());
                if (conditionToSql != null) {
                    whereColumns.add(conditionToSql);
                }
            }
        }
        return whereColumns;
    }

    @Override
    public List<String> getSelectColumns(QueryBase queryBase) {
        List selectColumns = super.getSelectColumns(queryBase);
        if (queryBase != null) {
            if (queryBase instanceof OptionalOperandHolder) {
                // Works on the same operand as getWhereColumns, so the filter condition and its
                // arguments come from one source.
                QueryBuilder.collectArguments(selectColumns, ((OptionalOperandHolder) queryBase).getOperand());
            }
        }
        return selectColumns;
    }

    @Override
    public String getTableName() {
        return "EGAIS_WAY_BILL_ACT_POSITION_MARK";
    }

    public static final Companion COMPANION = new Companion();
}
