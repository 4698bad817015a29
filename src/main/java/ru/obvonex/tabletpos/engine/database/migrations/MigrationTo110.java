/*
 * Migrates the database to version 1.1.0 in three listed steps. First, the setting row
 * negativeBalanceMode is renamed to negativeBalanceAllow. Next, that row's integer mode is turned
 * into a "true"/"false" value, which relies on the rename having come before it. Last, the schema
 * is rebuilt: active users, settings, the latest revision of each commodity with its summed parcel
 * remains, and the groups are all read into memory. The old tables are then dropped, the 1.1.0
 * schema script is run, and its default rows are deleted. Finally the saved data is written into
 * the new USERS, SETTINGS, COMMODITY, BARCODES and BALANCE tables. Because settings are read after
 * the second step, the converted negativeBalanceAllow value is the one carried into the new
 * SETTINGS table.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.migration.MigrationStep;
import ru.obvonex.tabletpos.engine.migration.UpdateQuery;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;

public class MigrationTo110 extends Migration {

    public MigrationTo110(Context context) {
        super(context);
    }

    @Override
    protected List<MigrationStep> getSteps() {
        List<MigrationStep> result = new LinkedList<>();

        // Only the NAME changes, so the VALUE column still holds the old integer mode that
        // NegativeBalanceStep reads next.
        result.add(new UpdateQuery("SETTINGS")
                .put("NAME", "negativeBalanceAllow")
                .setWhere("NAME = ?", new String[]{"negativeBalanceMode"}));
        // This step must stay after the rename, because it looks the row up by its new name.
        result.add(new NegativeBalanceStep());
        result.add(new CommodityRebuildStep());

        return result;
    }

    @Override
    protected String getVersion() {
        // The version code packs major, minor and patch as major*1000000 + minor*1000 + patch, so
        // 1.1.0 gives 1001000.
        return "1.1.0";
    }

    @Override
    protected int getVersionCode() {
        return 1001000;
    }

    /**
     * It is static because it needs only the database passed to execute, not the outer context.
     */
    private static class NegativeBalanceStep implements MigrationStep {

        @Override
        public void execute(SQLiteDatabase db) throws ConverterException {

            // The WHERE clause targets the renamed row, so the update changes only its VALUE.
            UpdateQuery query = new UpdateQuery("SETTINGS").setWhere("NAME = ?", new String[]{"negativeBalanceAllow"});

            // Old mode 0 allowed a negative balance, the other modes did not
            switch (readNegativeBalanceSetting(db)) {
                // A value outside 0 to 2 falls through every case, so no VALUE is put into the
                // query.
                case 0:
                    query.put("VALUE", "true");
                    break;
                case 1:
                    query.put("VALUE", "false");
                    break;
                case 2:
                    query.put("VALUE", "false");
                    break;
            }

            query.execute(db);
        }

        /**
         * Returns the stored mode as an int, or 1 when the row is missing, and 1 maps to "false"
         * in execute.
         */
        private int readNegativeBalanceSetting(SQLiteDatabase db) {

            int result = 1;
            Cursor cursor = null;

            try {
                cursor = db.rawQuery("SELECT VALUE FROM SETTINGS WHERE NAME = 'negativeBalanceAllow'", null);

                boolean moveResult = cursor.moveToFirst();
                // The column index is read even when the cursor is empty, but getInt is only
                // called after moveToFirst succeeds.
                int columnIndex = cursor.getColumnIndex("VALUE");

                if (moveResult) {
                    result = cursor.getInt(columnIndex);
                }

                return result;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * This is an inner class rather than static because resetDefaults needs the outer migration's
     * context to run the raw script.
     */
    private class CommodityRebuildStep implements MigrationStep {

        @Override
        public void execute(SQLiteDatabase db) throws ConverterException {

            // All old data is read before dropOldTables runs, since the drop removes every source
            // table these loaders query.
            List<UserRow> userRows = loadActiveUsers(db);
            List<SettingRow> settingRows = loadSettings(db);
            List<CommodityRow> revisions = loadRevisions(db);
            Map<Long, GroupRow> groups = loadGroups(db);

            dropOldTables(db);
            // The flag decides whether the script's default user is deleted; with no active users,
            // the default user is kept.
            resetDefaults(db, !userRows.isEmpty());
            insertUsers(db, userRows);
            insertSettings(db, settingRows);
            // Groups are inserted before commodities inside this call, because each commodity
            // needs its group's new row id as PARENT_ID.
            insertCommodities(db, revisions, groups);
        }

        @SuppressLint("DefaultLocale")
        private void insertCommodities(SQLiteDatabase db, List<CommodityRow> revisions, Map<Long, GroupRow> groups) throws ConverterException {
            // One counter feeds ID, CODE and CODE_UPPER_CASE for groups first and then
            // commodities, starting at 2. For example, 3 groups get 2, 3 and 4, and the first
            // commodity gets 5. Group order follows HashMap iteration, not old group ids.
            int i = 2;
            for (GroupRow group : groups.values()) {
                ContentValues values = new ContentValues();

                values.put("ID", i);
                values.put("CODE", i);
                values.put("CODE_UPPER_CASE", i);
                values.put("NAME", group.name);
                values.put("NAME_UPPER_CASE", group.name != null ? group.name.toUpperCase() : null);
                values.putNull("PARENT_ID");
                values.put("IS_GROUP", 1);
                values.putNull("MEASURE_ID");

                // The new row id is kept on the GroupRow so the commodity loop below can use it as
                // PARENT_ID.
                group.commodityId = db.insert("COMMODITY", null, values);

                if (group.commodityId == -1) {
                    throw new ConverterException("Ошибка восстановления групп товаров");
                }

                i++;
            }

            for (CommodityRow revision : revisions) {
                ContentValues values = new ContentValues();
                // A null groupId finds nothing, since the map never has a null key, and the
                // commodity is inserted at the top level. A non-null groupId with no loaded group
                // aborts the migration.
                GroupRow group = groups.get(revision.groupId);

                if (group == null && revision.groupId != null) {
                    throw new ConverterException("Ошибка поиска группы для товара.");
                }

                values.put("ID", i);
                values.put("CODE", i);
                values.put("CODE_UPPER_CASE", i);
                values.put("NAME", revision.name);
                values.put("NAME_UPPER_CASE", revision.name != null ? revision.name.toUpperCase() : null);
                values.put("PARENT_ID", group != null ? group.commodityId : null);
                values.put("IS_GROUP", 0);
                values.put("MEASURE_ID", revision.measureId);

                // The returned row id links the barcodes and the balance row that follow to this
                // commodity.
                revision.rowId = db.insert("COMMODITY", null, values);

                if (revision.rowId == -1) {
                    throw new ConverterException("Ошибка восстановления товара");
                }

                insertBarcodes(db, revision);
                insertBalance(db, revision);

                i++;
            }
        }

        /**
         * Writes one BALANCE row per commodity in store 1, holding the revision's PRICE_OUT and
         * the summed parcel remains as QUANTITY.
         */
        private void insertBalance(SQLiteDatabase db, CommodityRow revision) throws ConverterException {
            ContentValues values = new ContentValues();

            values.put("COMMODITY_ID", revision.rowId);
            values.put("STORE_ID", 1);
            values.put("PRICE_OUT", revision.priceOut);
            values.put("QUANTITY", revision.quantity);

            if (db.insert("BALANCE", null, values) == -1) {
                throw new ConverterException("Ошибка создания баланса");
            }
        }

        private void insertBarcodes(SQLiteDatabase db, CommodityRow revision) throws ConverterException {
            // A null or empty barcode string creates no BARCODES rows.
            if (revision.barcodes == null || revision.barcodes.isEmpty()) {
                return;
            }

            // StringUtils.split treats adjacent colons as one separator and drops empty tokens, so
            // "123::456:" yields two barcodes, 123 and 456.
            for (String barcode : StringUtils.split(revision.barcodes, ":")) {
                ContentValues values = new ContentValues();

                values.put("BARCODE", barcode);
                values.put("COMMODITY_ID", revision.rowId);

                if (db.insert("BARCODES", null, values) == -1) {
                    throw new ConverterException("Ошибка создания штрихкода");
                }
            }
        }

        /**
         * Settings are reinserted by name and value only, so the new table assigns their ids.
         */
        private void insertSettings(SQLiteDatabase db, List<SettingRow> settingRows) throws ConverterException {
            for (SettingRow item : settingRows) {
                ContentValues values = new ContentValues();

                values.put("NAME", item.name);
                values.put("VALUE", item.value);

                long id = db.insert("SETTINGS", null, values);

                if (id == -1) {
                    throw new ConverterException("Ошибка восстановления настроек");
                }
            }
        }

        private void insertUsers(SQLiteDatabase db, List<UserRow> userRows) throws ConverterException {
            for (UserRow item : userRows) {
                ContentValues values = new ContentValues();

                // The old user id is reused as both ID and CODE, and every restored user gets
                // PROFILE_ID 1.
                values.put("ID", item.id);
                values.put("CODE", item.id);
                values.put("NAME", item.name);
                values.put("PASSWORD_HASH", item.passwordHash);
                values.put("PROFILE_ID", 1);

                if (db.insert("USERS", null, values) == -1) {
                    throw new ConverterException("Ошибка восстановления пользователей");
                }
            }
        }

        // The script creates the new schema with a default user and default groups,
        // which are removed before the old data is restored
        private void resetDefaults(SQLiteDatabase db, boolean hasActiveUsers) throws ConverterException {
            try {
                SqlHelper.executeScript(context, R.raw.tabletpos_db_1_1_0, db);
            } catch (IOException e1) {
                throw new ConverterException("Не удалось выполнить скрипт tabletpos_db_1_1_0");
            }

            // The delete must remove exactly one row, the script's default user; any other count
            // aborts the migration.
            if (hasActiveUsers && db.delete("USERS", null, null) != 1) {
                throw new ConverterException("Ошибка удаления пользователей по умолчанию");
            }
            // The script must have created exactly two COMMODITY rows, and both are removed so the
            // restored groups and commodities start from an empty table.
            if (db.delete("COMMODITY", null, null) != 2) {
                throw new ConverterException("Ошибка удаления групп товаров по умолчанию");
            }
        }

        /**
         * Indexes are dropped before their tables, and each statement has no IF EXISTS, so a
         * missing index or table makes execSQL throw.
         */
        private void dropOldTables(SQLiteDatabase db) {
            db.execSQL("DROP INDEX JOURNAL_DATE_ID_IDX");
            db.execSQL("DROP INDEX REVISIONS_COMMODITY_ID_ID_IDX");
            db.execSQL("DROP INDEX PARCELS_COMMODITY_ID_ID_IDX");
            db.execSQL("DROP INDEX PARCELS_REMAINS_IDX");
            db.execSQL("DROP INDEX SETTINGS_NAME_IDX");
            db.execSQL("DROP INDEX RECEIPTS_RECEIPT_NUMBER_IDX");
            db.execSQL("DROP INDEX SALES_RECEIPT_ID_IDX");

            db.execSQL("DROP TABLE SALES");
            db.execSQL("DROP TABLE RECEIPTS");
            db.execSQL("DROP TABLE INVENTORIES");
            db.execSQL("DROP TABLE PARCELS");
            db.execSQL("DROP TABLE REVISIONS");
            db.execSQL("DROP TABLE SETTINGS");
            db.execSQL("DROP TABLE USERS");
            db.execSQL("DROP TABLE COMMODITIES");
            db.execSQL("DROP TABLE GROUPS");
            db.execSQL("DROP TABLE MEASURES");
            db.execSQL("DROP TABLE PAYMENT_CATEGORIES");
            db.execSQL("DROP TABLE JOURNAL");
        }

        /**
         * Keyed by the old GROUPS id, which is the value REVISIONS.GROUP_ID refers to.
         */
        private Map<Long, GroupRow> loadGroups(SQLiteDatabase db) {

            Map<Long, GroupRow> result = new HashMap<>();
            Cursor cursor = null;

            try {
                cursor = db.rawQuery("SELECT ID, CAPTION FROM GROUPS", null);

                boolean moveResult = cursor.moveToFirst();
                int idIndex = cursor.getColumnIndex("ID");
                int nameIndex = cursor.getColumnIndex("CAPTION");

                while (moveResult) {
                    GroupRow item = new GroupRow();

                    item.id = cursor.getLong(idIndex);
                    item.name = cursor.getString(nameIndex);
                    result.put(item.id, item);

                    moveResult = cursor.moveToNext();
                }

                return result;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        private List<CommodityRow> loadRevisions(SQLiteDatabase db) {

            List<CommodityRow> result = new LinkedList<>();
            Cursor cursor = null;

            try {
                // The subquery keeps only the highest-ID revision of each commodity. The LEFT JOIN
                // matches every parcel of that commodity, and GROUP BY sums their REMAINS into
                // BALANCE, so parcels with remains 2, 0 and 5 give BALANCE 7.
                cursor = db.rawQuery("SELECT" +
                        "\tREVISIONS.CAPTION, REVISIONS.GROUP_ID, REVISIONS.MEASURE_ID, REVISIONS.BARCODES, REVISIONS.PRICE_OUT, SUM(PARCELS.REMAINS) as BALANCE" +
                        " FROM REVISIONS LEFT JOIN PARCELS ON PARCELS.COMMODITY_ID = REVISIONS.COMMODITY_ID" +
                        " WHERE REVISIONS.ID IN (SELECT MAX(ID) FROM REVISIONS GROUP BY COMMODITY_ID)" +
                        " GROUP BY REVISIONS.COMMODITY_ID", null);

                boolean moveResult = cursor.moveToFirst();
                int nameIndex = cursor.getColumnIndex("CAPTION");
                int groupIndex = cursor.getColumnIndex("GROUP_ID");
                int measureIndex = cursor.getColumnIndex("MEASURE_ID");
                int barcodeIndex = cursor.getColumnIndex("BARCODES");
                int priceOutIndes = cursor.getColumnIndex("PRICE_OUT");
                int quantityIndex = cursor.getColumnIndex("BALANCE");

                while (moveResult) {
                    CommodityRow item = new CommodityRow();

                    item.name = cursor.getString(nameIndex);
                    // isNull is checked first so a missing group stays null instead of becoming 0.
                    item.groupId = cursor.isNull(groupIndex) ? null : cursor.getLong(groupIndex);
                    item.measureId = cursor.getInt(measureIndex);
                    item.barcodes = cursor.getString(barcodeIndex);
                    item.priceOut = cursor.getInt(priceOutIndes);
                    item.quantity = cursor.getDouble(quantityIndex);

                    result.add(item);

                    moveResult = cursor.moveToNext();
                }

                return result;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        private List<SettingRow> loadSettings(SQLiteDatabase db) {
            Cursor cursor = null;

            List<SettingRow> result = new LinkedList<>();

            try {
                cursor = db.rawQuery("SELECT NAME, VALUE FROM SETTINGS", null);

                boolean moveResult = cursor.moveToFirst();
                int nameIndex = cursor.getColumnIndex("NAME");
                int valueIndex = cursor.getColumnIndex("VALUE");

                while (moveResult) {
                    SettingRow item = new SettingRow();

                    item.name = cursor.getString(nameIndex);
                    item.value = cursor.getString(valueIndex);

                    result.add(item);

                    moveResult = cursor.moveToNext();
                }

                return result;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        private List<UserRow> loadActiveUsers(SQLiteDatabase db) {
            Cursor cursor = null;

            List<UserRow> result = new LinkedList<>();

            try {
                // Inactive users are not loaded, so they are not carried into the new USERS table.
                cursor = db.rawQuery("SELECT ID, CAPTION, PASSWORD FROM USERS WHERE ACTIVE = 1", null);

                boolean moveResult = cursor.moveToFirst();
                int idIndex = cursor.getColumnIndex("ID");
                int nameIndex = cursor.getColumnIndex("CAPTION");
                int passwordIndex = cursor.getColumnIndex("PASSWORD");

                while (moveResult) {
                    UserRow item = new UserRow();

                    item.id = cursor.getInt(idIndex);
                    item.name = cursor.getString(nameIndex);
                    item.passwordHash = cursor.getString(passwordIndex);

                    result.add(item);

                    moveResult = cursor.moveToNext();
                }

                return result;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * id and name come from the old GROUPS table, and commodityId is filled in by
         * insertCommodities.
         */
        class GroupRow {
            Long id;
            Long commodityId;
            String name;
        }

        class CommodityRow {
            String name;
            Long groupId;
            long measureId;
            String barcodes;
            int priceOut;
            double quantity;

            /**
             * Set from db.insert in insertCommodities; it is 0 until then.
             */
            long rowId;
        }

        class SettingRow {
            String name;
            String value;
        }

        class UserRow {
            long id;
            String name;
            String passwordHash;
        }
    }
}
