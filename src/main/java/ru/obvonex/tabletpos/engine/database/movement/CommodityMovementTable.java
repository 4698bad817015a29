/*
 * Maintains the COMMODITY_MOVEMENT journal and maps its rows to and from JournalEntry objects.
 * reset() records a snapshot of every non-group commodity, and isBefore() deletes entries up to a
 * given date; both run in a nested transaction on the shared connection. Quantities are stored as
 * longs scaled by SCALE_3 and turned back into decimals when rows are read.
 */
package ru.obvonex.tabletpos.engine.database.movement;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Date;

import ru.obvonex.tabletpos.engine.RecordStore;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.data.closing.ClosingCheck;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.model2.journal.JournalEntry;

public class CommodityMovementTable extends AbstractDao<JournalEntry> implements ClosingCheck {

    /**
     * One row per commodity with IS_GROUP = 0. BEGINNING_QUANTITY gets the current
     * COMMODITY.QUANTITY, and QUANTITY gets that value multiplied by RecordStore.MINUS_ONE. DATE
     * is local time at execution, and DOCUMENT_ID is not set.
     */
    private static final String INSERT_SQL = "insert into "
            + "COMMODITY_MOVEMENT(DATE, COMMODITY_CODE, BEGINNING_QUANTITY, QUANTITY) "
            + "select datetime('now','localtime'), COMMODITY.CODE, COMMODITY.QUANTITY, COMMODITY.QUANTITY * "
            + RecordStore.MINUS_ONE + " from COMMODITY where COMMODITY.IS_GROUP = 0";

    @Override
    public JournalEntry mapRow(Cursor cursor, boolean byAlias, String definedAlias) {
        return this.readMovement(cursor, byAlias, definedAlias);
    }


    public CommodityMovementTable(TransactionManager transactionManager) {
        super(transactionManager);
    }

    /**
     * Deletes every movement dated on or before beginningDate, comparing DATE against the
     * SqlHelper.toSqlValue text, so stored dates must use a format that sorts the same way.
     * Returns true on success; any exception is logged and gives false.
     */
    @Override
    public boolean isBefore(Date beginningDate) {

        connection.beginNestedTransaction();
        try {

            SQLiteDatabase database = connection.getWritableDatabase();

            database.delete("COMMODITY_MOVEMENT", "DATE <= ?", new String[]{SqlHelper.toSqlValue(beginningDate)});

            connection.markNestedSuccessful();
            return true;

        } catch (Exception e) {
            Log.e("TabletPOS", e.getMessage());
            return false;

        } finally {

            connection.endNestedTransaction();

        }

    }

    /**
     * Unlike isBefore, exceptions are not caught here. They propagate after the finally block ends
     * the nested transaction without marking it successful.
     */
    @Override
    public void reset() {

        connection.beginNestedTransaction();
        try {

            SQLiteDatabase database = connection.getWritableDatabase();
            database.execSQL(INSERT_SQL);

            connection.markNestedSuccessful();

        } finally {

            connection.endNestedTransaction();
        }
    }

    protected ContentValues toContentValues(JournalEntry entry) {

        ContentValues values = new ContentValues();

        // ID is written only when set; otherwise the column is left out of the values.
        if (entry.getId() != null)

            values.put("ID", entry.getId());

        values.put("DATE", SqlHelper.toSqlValue(entry.getDate()));

        // The entry's name, number, amount and total carry the commodity code, document ID,
        // beginning quantity and quantity; readMovement maps them back in that order.
        values.put("COMMODITY_CODE", entry.getName());

        values.put("DOCUMENT_ID", entry.getNumber());

        // Quantities are scaled by SCALE_3 into longs here, and readMovement divides them by the
        // same scale.
        values.put("BEGINNING_QUANTITY",
                SqlHelper.multiplyAsLong(entry.getAmount(), SCALE_3));

        values.put("QUANTITY",
                SqlHelper.multiplyAsLong(entry.getTotal(), SCALE_3));

        return values;
    }

    public JournalEntry readMovement(Cursor cursor, boolean byAlias,
                                     String definedAlias) {

        int id = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn(
                "ID", definedAlias));

        int date = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn(
                "DATE", definedAlias));

        int commodityCode = cursor.getColumnIndexOrThrow(QueryBuilder
                .prefixColumn("COMMODITY_CODE", definedAlias));

        int registrationId = cursor.getColumnIndexOrThrow(QueryBuilder
                .prefixColumn("DOCUMENT_ID", definedAlias));

        int beginningQuantity = cursor.getColumnIndexOrThrow(QueryBuilder
                .prefixColumn("BEGINNING_QUANTITY", definedAlias));

        int quantity = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn(
                "QUANTITY", definedAlias));

        // A null ID yields null, and the other columns are read only when an ID is present.
        if (cursor.isNull(id)) {

            return null;

        } else {

            // DOCUMENT_ID is read with QueryBuilder.getNullableLong because rows inserted by
            // INSERT_SQL leave it unset.
            return new JournalEntry(cursor.getLong(id),
                    SqlHelper.parseSqlDate(cursor.getString(date)),
                    cursor.getString(commodityCode),
                    QueryBuilder.getNullableLong(cursor, registrationId),
                    SqlHelper.divideAsDecimal(cursor.getLong(beginningQuantity),
                            SCALE_3), SqlHelper.divideAsDecimal(
                    cursor.getLong(quantity), SCALE_3));
        }

    }

    @Override
    public String getTableName() {
        return "COMMODITY_MOVEMENT";
    }

}
