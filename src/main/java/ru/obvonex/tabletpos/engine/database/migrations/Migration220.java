/*
 * Applies the 2.2.0 schema and data upgrade as an ordered list of migration steps. Custom steps
 * and generic query steps together rework profile rights, round retention-depth settings, copy
 * export settings into the exchange task, rebuild the commodity table and add new commodity
 * columns. Several steps read data that later steps rename or delete, so the order in which
 * getSteps builds the list carries meaning.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.obvonex.tabletpos.engine.migration.AddColumn;
import ru.obvonex.tabletpos.engine.migration.ColumnDefinition;
import ru.obvonex.tabletpos.engine.migration.DeleteQuery;
import ru.obvonex.tabletpos.engine.migration.InsertQuery;
import ru.obvonex.tabletpos.engine.migration.MigrationStep;
import ru.obvonex.tabletpos.engine.migration.RawSqlStatement;
import ru.obvonex.tabletpos.engine.migration.SelectQuery;
import ru.obvonex.tabletpos.engine.migration.TableBuilder;
import ru.obvonex.tabletpos.engine.migration.UpdateQuery;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

public class Migration220 extends Migration {

    public Migration220(final Context context) {
        super(context);
    }

    @Override
    protected String getVersion() {
        return "2.2.0";
    }

    @Override
    protected int getVersionCode() {
        return 2002000;
    }

    @Override
    protected List<MigrationStep> getSteps() {

        final List<MigrationStep> steps = new LinkedList<>();

        // Runs before the rights renames and deletes below, so it still sees the old SETTINGS_MAIN
        // rows.
        steps.add(new SettingsRightsMigration());

        steps.add(new RetentionDepthMigration());

        // Renames a right in place for every profile that holds it, so profiles keep their access
        // under the new name.
        steps.add(new UpdateQuery("PROFILES_RIGHTS")
                .put("RIGHT", "CASH_OPERATIONS_CLOSE_PAYMENT_TERMINAL_SESSION")
                .setWhere("RIGHT = ?", new String[] { "CASH_OPERATIONS_PAYMENT_TERMINAL_OPERATIONS" }));

        steps.add(new UpdateQuery("PROFILES_RIGHTS")
                .put("RIGHT", "COMMODITIES_OPERATIONS_VIEW_INVENTORY_JOURNAL")
                .setWhere("RIGHT = ?", new String[] { "COMMODITIES_OPERATIONS_INVENTORY_JOURNAL" }));

        steps.add(new DeleteQuery("PROFILES_RIGHTS")
                .setWhere("RIGHT = ?", new String[] { "CASH_OPERATIONS_SELL_ADDITIONAL_MULTIPLE_COMMODITY_SELECT" }));

        steps.add(new DeleteQuery("PROFILES_RIGHTS")
                .setWhere("RIGHT = ?", new String[] { "CASH_OPERATIONS_CASH_DRAWER_BONDS" }));

        steps.add(new DeleteQuery("PROFILES_RIGHTS")
                .setWhere("RIGHT = ?", new String[] { "COMMODITIES_OPERATIONS_VIEW_COMMODITIES" }));

        // Must stay ahead of the SETTINGS deletions that follow, because it reads the
        // closing-session and exchange-view settings those deletions remove.
        steps.add(new ExchangeTaskMigration());

        steps.add(new DeleteQuery("SETTINGS")
                .setWhere("NAME = ?", new String[] { "closingSoftwareSessionExportData" }));

        steps.add(new DeleteQuery("SETTINGS")
                .setWhere("NAME = ?", new String[] { "closingSoftwareSessionExportFileName" }));

        steps.add(new DeleteQuery("SETTINGS")
                .setWhere("NAME = ?", new String[] { "closingSoftwareSessionExportToZip" }));

        steps.add(new DeleteQuery("SETTINGS")
                .setWhere("NAME = ?", new String[] { "closingSoftwareSessionExportDirectory" }));

        steps.add(new DeleteQuery("SETTINGS")
                .setWhere("NAME = ?", new String[] { "named_param__exchv_f_exportData" }));

        steps.add(new DeleteQuery("SETTINGS")
                .setWhere("NAME = ?", new String[] { "named_param__exchv_p_exportFileNameTemplate" }));

        // The rebuild comes first because the new COMMODITY table it creates has none of the
        // columns that the AddColumn steps below then add.
        steps.add(new CommodityTableMigration());
        steps.add(new AddColumn("COMMODITY", "ABBREVIATION", "TEXT", false, null));
        steps.add(new AddColumn("COMMODITY", "TILE_COLOR", "INTEGER", false, "-26624"));
        steps.add(new AddColumn("COMMODITY", "IMAGE_NAME", "TEXT", false, null));

        steps.add(new UpdateQuery("PROFILES_RIGHTS")
                .put("RIGHT", "SERVICE_DATABASE")
                .setWhere("RIGHT = ?", new String[] { "SERVICE_BACKUP" }));

        return steps;
    }

    private static class SettingsRightsMigration implements MigrationStep {

        @Override
        public void execute(final SQLiteDatabase db) throws ConverterException {
            // The cursor is closed in finally so an exception from insert or delete cannot leave
            // it open.
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(
                        "SELECT PROFILE_ID FROM PROFILES_RIGHTS WHERE RIGHT = 'SETTINGS_MAIN'", null);

                // One ContentValues is reused: each pass overwrites both keys before inserting, so
                // no value carries over from the previous profile.
                ContentValues values = new ContentValues();
                // For every profile holding SETTINGS_MAIN, grants SETTINGS_SESSION and removes
                // that same profile's SETTINGS_SYSTEM right, so profiles without SETTINGS_MAIN are
                // left unchanged.
                while (cursor.moveToNext()) {
                    values.put("PROFILE_ID", cursor.getLong(0));
                    values.put("RIGHT", "SETTINGS_SESSION");
                    db.insert("PROFILES_RIGHTS", null, values);
                    db.delete(
                            "PROFILES_RIGHTS",
                            "PROFILE_ID = ? AND RIGHT = 'SETTINGS_SYSTEM'",
                            new String[] { String.valueOf(cursor.getLong(0)) });
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    private static class RetentionDepthMigration implements MigrationStep {

        @Override
        public void execute(final SQLiteDatabase db) throws ConverterException {
            // Both settings go through the same rounding; a setting that has no row is skipped,
            // because the cursor is then empty.
            updateRetentionDepth(db, "named_param__sys_st_documentsJournalDepth");
            updateRetentionDepth(db, "named_param__sys_st_logDepth");
        }

        private void updateRetentionDepth(final SQLiteDatabase db, final String name) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("SELECT VALUE FROM SETTINGS WHERE NAME = ?",
                        new String[] { name });

                ContentValues values = new ContentValues();
                while (cursor.moveToNext()) {
                    // The stored value must be a plain integer string; otherwise Integer.parseInt
                    // throws NumberFormatException and the step fails.
                    int days = retentionDaysFor(Integer.parseInt(cursor.getString(0)));

                    values.put("VALUE", days);

                    // The update is keyed by name, not by row, so if several rows share the name,
                    // all of them receive the value computed from the current row.
                    db.update("SETTINGS", values, "NAME = ?", new String[] { name });
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Rounds the depth up to the nearest of 30, 90 or 180 days, or to 365 beyond that.
        private int retentionDaysFor(final int days) {
            // Returns the first bucket not below the input: 0 or any negative gives 30, 30 gives
            // 30, 45 gives 90, 120 gives 180, and 200 gives 365.
            for (int i : new int[]{30, 90, 180}) {
                if ((i - days) >= 0) {
                    return i;
                }
            }
            return 365;
        }
    }

    private static class ExchangeTaskMigration implements MigrationStep {

        @Override
        public void execute(SQLiteDatabase db) throws ConverterException {
            // If autoExchangeEnabled is true then
            // do not copy settings to EXCHANGE_TASK table
            if (isAutoExchangeEnabled(db)) {
                // With auto exchange on, the exchange task and channel tables are left exactly as
                // they were.
                return;
            }

            // No WHERE clause is set on this update, and it only runs at the end once every column
            // value has been collected.
            UpdateQuery update = new UpdateQuery("EXCHANGE_TASK");

            String exportFileName = null;

            // If exportDocumentsAfterClosingSoftwareSession is enabled then copy the closing session
            // export settings and create an export channel for the export directory, if one is set;
            // otherwise take the exchange view settings.
            if (isExportAfterSessionEnabled(db)) {
                // An empty or missing name here is replaced further down by the task's existing
                // file name.
                exportFileName = readStringSetting(db, "closingSoftwareSessionExportFileName", null);

                update.put("FILTER_EXPORT_DATA",
                        readStringSetting(db, "closingSoftwareSessionExportData", null));

                // Defaults to the string "0" when the setting has no row, since the value is
                // stored as text.
                update.put("EXPORT_RANGE_TYPE",
                        readStringSetting(db, "closingSoftwareSessionExportRange", Integer.toString(0)));

                update.put("ZIP_EXPORT_FILE",
                        readBooleanSetting(db, "closingSoftwareSessionExportToZip", false));

                String dirPath =
                        readStringSetting(db, "closingSoftwareSessionExportDirectory", null);

                // The export channel is only created when a non-empty directory is configured;
                // otherwise the channel tables stay untouched.
                if (dirPath != null && !dirPath.isEmpty()) {
                    createExportChannel(db, dirPath);
                }
            } else {
                // The exchange-view branch copies only the file name template and the export data
                // filter, so range and zip columns keep their current values.
                exportFileName = readStringSetting(db, "named_param__exchv_p_exportFileNameTemplate", null);

                update.put("FILTER_EXPORT_DATA",
                        readStringSetting(db, "named_param__exchv_f_exportData", null));
            }

            // Fallback order: the setting value, then the EXPORT_FILE_NAME already stored on task
            // 1, then "out.txt".
            if (exportFileName == null || exportFileName.isEmpty()) {
                exportFileName = readExchangeTaskSetting(db, "EXPORT_FILE_NAME", "out.txt");
            }

            // The import name is never taken from settings, only from task 1 itself or the
            // "in.txt" default.
            String importFileName = readExchangeTaskSetting(db, "IMPORT_FILE_NAME", "in.txt");

            update.put("EXPORT_FILE_NAME", exportFileName);
            update.put("IMPORT_FILE_NAME", importFileName);

            update.execute(db);
        }

        private void createExportChannel(final SQLiteDatabase db, final String dirPath)
                throws ConverterException {
            DeleteQuery ecpDeleteQuery = new DeleteQuery("EXCHANGE_TASK_CHANNEL_PROPERTIES");
            // Removes every EXPORT link in the table, not only those of task 1, so exactly one
            // export link remains after the insert below.
            ecpDeleteQuery.setWhere("DIRECTION = ?", new String[] { "EXPORT" });
            ecpDeleteQuery.execute(db);

            long channelPropertiesId;
            {
                InsertQuery cpInsertQuery = new InsertQuery("CHANNEL_PROPERTIES");
                // The code is one above the largest numeric code in the table; for example, a
                // current maximum of "7" gives "8".
                cpInsertQuery.put("CODE", nextCodeFor(db, "CHANNEL_PROPERTIES"));
                cpInsertQuery.put("NAME", "out");
                cpInsertQuery.put("CHANNEL_TYPE", "FILE_SYSTEM");
                // Stores the directory as JSON, for example {"DIR_PATH":"/sdcard/out"}.
                cpInsertQuery.put("CUSTOM_PROPERTIES", buildDirPathJson(dirPath));
                cpInsertQuery.execute(db);

                // The row id of the new channel row is read after execute and becomes the foreign
                // key of the link inserted next.
                channelPropertiesId = cpInsertQuery.getRowId();
            }

            InsertQuery ecpInsertQuery = new InsertQuery("EXCHANGE_TASK_CHANNEL_PROPERTIES");
            // The link is always attached to exchange task ID 1, the same row the file-name
            // lookups read from.
            ecpInsertQuery.put("EXCHANGE_TASK_ID", 1L);
            ecpInsertQuery.put("CHANNEL_PROPERTIES_ID", channelPropertiesId);
            ecpInsertQuery.put("DIRECTION", "EXPORT");
            ecpInsertQuery.execute(db);
        }

        private boolean isExportAfterSessionEnabled(final SQLiteDatabase db)
                throws ConverterException {
            // By default exportDocumentsAfterClosingSoftwareSession is set to false.
            return readBooleanSetting(db, "exportDocumentsAfterClosingSoftwareSession", false);
        }

        private boolean isAutoExchangeEnabled(final SQLiteDatabase db) throws ConverterException {
            // By default autoExchangeEnabled is set to false.
            return readBooleanSetting(db, "autoExchangeEnabled", false);
        }

        private boolean readBooleanSetting(final SQLiteDatabase db, final String name,
                final boolean defaultValue)
                throws ConverterException {
            SelectQuery query = new SelectQuery("VALUE", "SETTINGS");
            query.setWhere("NAME = ?", new String[] { name });
            query.execute(db);

            // The default applies only when no row exists; a row is read through
            // Boolean.parseBoolean, so any value other than "true" in any letter case, such as "1"
            // or "yes", yields false.
            List<String> results = query.getValues();
            if (results != null && !results.isEmpty()) {
                String value = results.get(0);
                return Boolean.parseBoolean(value);
            }
            return defaultValue;
        }

        private String readStringSetting(final SQLiteDatabase db, final String name,
                final String defaultValue)
                throws ConverterException {
            SelectQuery query = new SelectQuery("VALUE", "SETTINGS");
            query.setWhere("NAME = ?", new String[] { name });
            query.execute(db);

            List<String> results = query.getValues();
            // Only the first matching row counts; unlike readExchangeTaskSetting, an empty stored
            // value is returned as is rather than replaced by the default.
            if (results != null && !results.isEmpty()) {
                String value = results.get(0);
                return value;
            }
            return defaultValue;
        }

        private String buildDirPathJson(final String dirPath) {
            String json = null;

            // If JSON building fails, the error is logged and null is returned, so the channel row
            // is then inserted with null custom properties.
            try {
                JSONObject obj = new JSONObject();
                obj.put("DIR_PATH", dirPath);
                json = obj.toString();
            } catch (final JSONException e) {
                MoneyFormatter.logError(e);
            }

            return json;
        }

        public String nextCodeFor(SQLiteDatabase db, String tableName) {
            Cursor res = null;
            try {
                // The table name is concatenated into the SQL rather than bound, so callers pass
                // only fixed table names. The CAST makes the maximum numeric, so "10" ranks above
                // "9"; in SQLite a code that is not a number casts to 0.
                res = db.rawQuery("select MAX( CAST (CODE AS BIGINT) ) from " + tableName, null);

                if (res.getCount() == 0) {
                    final long firstCode = 1;
                    return Long.toString(firstCode);
                }

                // The aggregate query yields a single row, whose first column holds the maximum
                // code.
                res.moveToFirst();
                final long maxCode = res.getLong(0);
                final long newCode = maxCode + 1;
                return Long.toString(newCode);
            } finally {
                if (res != null) {
                    res.close();
                }
            }
        }

        private String readExchangeTaskSetting(final SQLiteDatabase db, final String columnName,
                final String defaultValue)
                throws ConverterException {
            SelectQuery query = new SelectQuery(columnName, "EXCHANGE_TASK");
            // Reads task ID 1 only, and an empty column value counts as missing, so the caller's
            // default is used.
            query.setWhere("ID = ?", new String[] { Long.toString(1) });
            query.execute(db);

            List<String> results = query.getValues();
            if (results != null && !results.isEmpty()) {
                String value = results.get(0);
                if (value != null && !value.isEmpty()) {
                    return value;
                }
            }
            return defaultValue;
        }
    }

    private static class CommodityTableMigration implements MigrationStep {

        @Override
        public void execute(SQLiteDatabase db) throws ConverterException {
            // The old table is renamed rather than dropped so that its rows can be copied into the
            // new definition before removal.
            new RawSqlStatement("ALTER TABLE COMMODITY RENAME TO OLD_COMMODITY").execute(db);

            TableBuilder commodityTable = new TableBuilder("COMMODITY");

            ColumnDefinition idColumnDefinition = new ColumnDefinition("ID", "INTEGER");
            // ID is recreated as an autoincrement primary key, but the copy below carries the old
            // IDs over explicitly, so PARENT_ID and other references stay valid.
            idColumnDefinition.setPrimaryKey(true);
            idColumnDefinition.setNotNull(true);
            idColumnDefinition.setAutoIncrement(true);
            commodityTable.addColumn(idColumnDefinition);

            ColumnDefinition codeColumnDefinition = new ColumnDefinition("CODE", "TEXT");
            // CODE is unique and not null in the new table, so duplicate or null codes in the old
            // rows make the copy below fail.
            codeColumnDefinition.setUnique(true);
            codeColumnDefinition.setNotNull(true);
            commodityTable.addColumn(codeColumnDefinition);

            ColumnDefinition codeUpperCaseColumnDefinition =
                    new ColumnDefinition("CODE_UPPER_CASE", "TEXT");
            codeUpperCaseColumnDefinition.setNotNull(true);
            commodityTable.addColumn(codeUpperCaseColumnDefinition);

            ColumnDefinition nameColumnDefinition = new ColumnDefinition("NAME", "TEXT");
            nameColumnDefinition.setNotNull(true);
            commodityTable.addColumn(nameColumnDefinition);

            ColumnDefinition nameUpperCaseColumnDefinition =
                    new ColumnDefinition("NAME_UPPER_CASE", "TEXT");
            nameUpperCaseColumnDefinition.setNotNull(true);
            commodityTable.addColumn(nameUpperCaseColumnDefinition);

            commodityTable.addColumn(new ColumnDefinition("PARENT_ID", "INTEGER"));

            ColumnDefinition isGroupColumnDefinition = new ColumnDefinition("IS_GROUP", "BOOLEAN");
            isGroupColumnDefinition.setNotNull(true);
            commodityTable.addColumn(isGroupColumnDefinition);

            ColumnDefinition isFavoriteColumnDefinition =
                    new ColumnDefinition("IS_FAVORITE", "BOOLEAN");
            // IS_FAVORITE is not in the copy's column list, so every copied row gets this default
            // of false.
            isFavoriteColumnDefinition.setDefaultValue(String.valueOf(false));
            isFavoriteColumnDefinition.setNotNull(true);
            commodityTable.addColumn(isFavoriteColumnDefinition);

            commodityTable.addColumn(new ColumnDefinition("MEASURE_ID", "INTEGER"));
            commodityTable.addColumn(new ColumnDefinition("TAX_GROUP_ID", "INTEGER"));
            commodityTable.addColumn(new ColumnDefinition("MARGIN_RATE_ID", "INTEGER"));

            // Creates the new COMMODITY table from the column definitions gathered above; it must
            // exist before the copy runs.
            commodityTable.execute(db);

            // Lists only the columns the old table shares with the new one; the copy has to run
            // after the create and before the drop.
            new RawSqlStatement("INSERT INTO COMMODITY(ID, CODE, CODE_UPPER_CASE, NAME, "
                    + "NAME_UPPER_CASE, PARENT_ID, IS_GROUP, MEASURE_ID, TAX_GROUP_ID, "
                    + "MARGIN_RATE_ID) SELECT ID, CODE, CODE_UPPER_CASE, NAME, NAME_UPPER_CASE, "
                    + "PARENT_ID, IS_GROUP, MEASURE_ID, TAX_GROUP_ID, MARGIN_RATE_ID "
                    + "FROM OLD_COMMODITY").execute(db);

            // Dropped only after the copy, so the old rows stay available until they have been
            // moved.
            new RawSqlStatement("DROP TABLE OLD_COMMODITY").execute(db);
        }
    }
}
