/*
 * Upgrades the POS database's schema and settings to version 2.3.0 by returning an ordered list of
 * migration steps from getSteps. The list first rebuilds the COMMODITY and
 * TRANSACTIONS_REGISTER_POSITION tables to add product-type, vendor and alcohol columns. It then
 * grants five rights to profile 1, rewrites the backup path, renames and deletes SETTINGS rows,
 * and converts three numeric enum settings to names. Last, it creates the EGAIS_DOCUMENTS table
 * and adjusts the fiscal printer model. Each nested step implements MigrationStep.execute against
 * the same SQLiteDatabase, and some steps depend on data that earlier steps write, such as
 * FprintModelMigration reading a setting name produced by an earlier rename.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

import ru.obvonex.tabletpos.engine.migration.ColumnDefinition;
import ru.obvonex.tabletpos.engine.migration.DeleteQuery;
import ru.obvonex.tabletpos.engine.migration.InsertQuery;
import ru.obvonex.tabletpos.engine.migration.MigrationStep;
import ru.obvonex.tabletpos.engine.migration.RawSqlStatement;
import ru.obvonex.tabletpos.engine.migration.SelectQuery;
import ru.obvonex.tabletpos.engine.migration.TableBuilder;
import ru.obvonex.tabletpos.engine.migration.UpdateQuery;

/**
 * обновление до версии 2.3.0
 */
public class Upgrade230 extends Migration {

    /**
     * Passes the context to the base migration; this class keeps no state of its own.
     */
    public Upgrade230(Context context) {
        super(context);
    }

    @Override
    protected List<MigrationStep> getSteps() {
        // A LinkedList keeps steps in insertion order, and that order matters: the table rebuilds
        // come first, and FprintModelMigration is last because it looks up "fprintModel", a name
        // that exists only after the "deviceModel" rename below.
        List<MigrationStep> list = new LinkedList<MigrationStep>();
        list.add(new CommodityTableMigration());
        list.add(new TransactionsRegisterPositionMigration());


        // Grants profile 1 the EGAIS acceptance right; this and the next four inserts each add one
        // PROFILES_RIGHTS row pairing PROFILE_ID 1 with a right name, five rows in all.
        list.add(new InsertQuery("PROFILES_RIGHTS")
                .put("PROFILE_ID", 1)
                .put("RIGHT", "COMMODITIES_OPERATIONS_EGAIS_ACCEPT"));

        list.add(new InsertQuery("PROFILES_RIGHTS")
                .put("PROFILE_ID", 1)
                .put("RIGHT", "COMMODITIES_OPERATIONS_EGAIS_WRITE_OFF"));

        list.add(new InsertQuery("PROFILES_RIGHTS")
                .put("PROFILE_ID", 1)
                .put("RIGHT", "COMMODITIES_OPERATIONS_EGAIS_RETURN"));

        list.add(new InsertQuery("PROFILES_RIGHTS")
                .put("PROFILE_ID", 1)
                .put("RIGHT", "SETTINGS_EGAIS"));

        list.add(new InsertQuery("PROFILES_RIGHTS")
                .put("PROFILE_ID", 1)
                .put("RIGHT", "SERVICE_FEEDBACK"));


        // Reads "named_param__exchv_p_backupDbPath", a name that none of the renames below touch,
        // so its position among the SETTINGS steps does not change its input.
        list.add(new BackupDbPathMigration());

        // Each UpdateQuery here renames one SETTINGS row by rewriting NAME where NAME equals the
        // old key, leaving VALUE as it was; if the old key is absent, the WHERE clause matches no
        // row and the step changes nothing.
        list.add(new UpdateQuery("SETTINGS").put("NAME", "identicalBarcodeEnabled")
                .setWhere("NAME = ?", new String[]{"IdenticalBarcodeEnabled"}));

        // This rename must stay ahead of FprintModelMigration, which selects the printer model by
        // the new name "fprintModel".
        list.add(new UpdateQuery("SETTINGS").put("NAME", "fprintModel")
                .setWhere("NAME = ?", new String[]{"deviceModel"}));

        list.add(new UpdateQuery("SETTINGS").put("NAME", "fprintBluetoothAddress")
                .setWhere("NAME = ?", new String[]{"deviceAddress"}));

        list.add(new UpdateQuery("SETTINGS").put("NAME", "fprintBluetoothName")
                .setWhere("NAME = ?", new String[]{"deviceName"}));

        list.add(new UpdateQuery("SETTINGS").put("NAME", "fprintRealModel")
                .setWhere("NAME = ?", new String[]{"deviceRealModel"}));

        list.add(new UpdateQuery("SETTINGS").put("NAME", "fprintSN")
                .setWhere("NAME = ?", new String[]{"deviceSN"}));

        list.add(new UpdateQuery("SETTINGS").put("NAME", "paymentSystemModel")
                .setWhere("NAME = ?", new String[]{"pinpadModel"}));

        list.add(new UpdateQuery("SETTINGS").put("NAME", "icmpPaymentTerminalAddress")
                .setWhere("NAME = ?", new String[]{"pinpadAddress"}));

        list.add(new UpdateQuery("SETTINGS").put("NAME", "icmpPaymentTerminalName")
                .setWhere("NAME = ?", new String[]{"pinpadName"}));

        list.add(new UpdateQuery("SETTINGS").put("NAME", "paymentSystemType")
                .setWhere("NAME = ?", new String[]{"paySystemType"}));

        list.add(new UpdateQuery("SETTINGS").put("NAME", "paymentTerminalInternetConnectionType")
                .setWhere("NAME = ?", new String[]{"pinpadInternetConnectionType"}));

        list.add(new UpdateQuery("SETTINGS").put("NAME", "paymentTerminalNumber")
                .setWhere("NAME = ?", new String[]{"pinpadTerminalNumber"}));

        list.add(new UpdateQuery("SETTINGS").put("NAME", "paymentTermianlSlipCount")
                .setWhere("NAME = ?", new String[]{"pinpadSlipCount"}));


        list.add(new UpdateQuery("SETTINGS").put("NAME", "bluetoothBarcodeScannerAddress")
                .setWhere("NAME = ?", new String[]{"barcodeScannerAddress"}));

        list.add(new UpdateQuery("SETTINGS").put("NAME", "bluetoothBarcodeScannerName")
                .setWhere("NAME = ?", new String[]{"barcodeScannerName"}));

        list.add(new UpdateQuery("SETTINGS").put("NAME", "bluetoothBarcodeScannerEnabled")
                .setWhere("NAME = ?", new String[]{"barcodeScannerEnabled"}));

        //настройка содержала приставку СДкарты
        list.add(new UpdateQuery("SETTINGS").put("NAME", "lastReportExportDirectory")
                .setWhere("NAME = ?", new String[]{"lastSDCardDirectory"}));


        //ключи именованных настроек заменяются на названия настроек
        list.add(new UpdateQuery("SETTINGS").put("NAME", "clearLogEnabled")
                .setWhere("NAME = ?", new String[]{"named_param__sys_st_clearLogEnabled"}));

        //глубина логов - изменено с ключа для именованной настройки на название настройки
        list.add(new UpdateQuery("SETTINGS").put("NAME", "logDepth")
                .setWhere("NAME = ?", new String[]{"named_param__sys_st_logDepth"}));

        list.add(new UpdateQuery("SETTINGS").put("NAME", "logEnabled")
                .setWhere("NAME = ?", new String[]{"named_param__sys_st_logEnabled"}));

        list.add(new UpdateQuery("SETTINGS").put("NAME", "documentsJournalDepth")
                .setWhere("NAME = ?", new String[]{"named_param__sys_st_documentsJournalDepth"}));

        list.add(new UpdateQuery("SETTINGS").put("NAME", "clearDocumentsJournalEnabled")
                .setWhere("NAME = ?", new String[]{"named_param__sys_st_clearDocumentsJournalEnabled"}));

        list.add(new UpdateQuery("SETTINGS").put("NAME", "bluetoothSwitchoffEnabled")
                .setWhere("NAME = ?", new String[]{"named_param__sys_st_bluetoothSwitchoffEnabled"}));

        list.add(new UpdateQuery("SETTINGS").put("NAME", "unitNumber")
                .setWhere("NAME = ?", new String[]{"named_param__sys_st_unitNumber"}));

        list.add(new UpdateQuery("SETTINGS").put("NAME", "posNumber")
                .setWhere("NAME = ?", new String[]{"named_param__sys_st_posNumber"}));



        // The export-directory and hierarchy-mode keys lose their "named_param__" form and get
        // commoditiesDB-prefixed names in the same way.
        list.add(new UpdateQuery("SETTINGS")
                .put("NAME", "commoditiesDBLastExportDirectory")
                .setWhere("NAME = ?", new String[]{"named_param__export_dir"})
        );

        list.add(new UpdateQuery("SETTINGS")
                .put("NAME", "commoditiesDBHierarchyModeEnabled")
                .setWhere("NAME = ?", new String[]{"named_param__hierarchy_mode"})
        );

        // Removes four settings outright rather than renaming them; each DeleteQuery filters by
        // NAME only, and an absent name matches nothing.
        list.add(new DeleteQuery("SETTINGS").setWhere("NAME = ?", new String[]{"businessFullName"}));
        list.add(new DeleteQuery("SETTINGS").setWhere("NAME = ?", new String[]{"businessShortName"}));
        list.add(new DeleteQuery("SETTINGS").setWhere("NAME = ?", new String[]{"inn"}));
        list.add(new DeleteQuery("SETTINGS").setWhere("NAME = ?", new String[]{"lookupCommodityDefaultPage"}));

        // setSettingName must be called before the step runs, since execute builds its SELECT and
        // UPDATE from the stored name; the call returns the same step, so it can be added to the
        // list directly.
        list.add(new ClosingSessionExportMigration().setSettingName("closingSoftwareSessionExportRange"));
        list.add(new VpmDomainMigration().setSettingName("vpmDomain"));
        list.add(new TaxTypeMigration().setSettingName("taxType"));

        //создавание таблицы EGAIS-документов
        TableBuilder egaisDocumentsTable = new TableBuilder("EGAIS_DOCUMENTS");
        // ID is an auto-incrementing, non-null primary key, so inserts may omit it and SQLite
        // assigns the value.
        ColumnDefinition egasDocumentIdColumn = new ColumnDefinition("ID",
                "INTEGER");
        egasDocumentIdColumn.setAutoIncrement(true);
        egasDocumentIdColumn.setNotNull(true);
        egasDocumentIdColumn.setPrimaryKey(true);
        egaisDocumentsTable.addColumn(egasDocumentIdColumn);

        // DIRECTION and DATA are NOT NULL, so every EGAIS document row needs both, while REPLY_ID
        // stays optional.
        ColumnDefinition directionColumn = new ColumnDefinition("DIRECTION",
                "TEXT");
        directionColumn.setNotNull(true);
        egaisDocumentsTable.addColumn(directionColumn);

        ColumnDefinition replyIdColumn = new ColumnDefinition("REPLY_ID",
                "TEXT");
        egaisDocumentsTable.addColumn(replyIdColumn);

        ColumnDefinition urlSuffixColumn = new ColumnDefinition("URL_SUFFIX",
                "TEXT");
        // URL_SUFFIX is unique but nullable; under SQLite's UNIQUE rules several rows may hold
        // NULL, but no two rows can share the same non-null suffix.
        urlSuffixColumn.setUnique(true);
        egaisDocumentsTable.addColumn(urlSuffixColumn);
        ColumnDefinition documentDataColumn = new ColumnDefinition("DATA",
                "TEXT");
        documentDataColumn.setNotNull(true);
        egaisDocumentsTable.addColumn(documentDataColumn);
        // The TableBuilder itself is added as a step, so the table is created when the list runs,
        // not while it is being built here.
        list.add(egaisDocumentsTable);
        //если модель ККТ была EMULATOR, она заменяется на FPRINT_11,
        //иначе добавляется тип подключения BLUETOOTH
        list.add(new FprintModelMigration());
        return list;
    }

    @Override
    protected String getVersion() {
        // Version string reported for this migration; getVersionCode must describe the same
        // release.
        return "2.3.0";
    }

    @Override
    protected int getVersionCode() {
        // 2003000 splits into 2, 003 and 000, matching the three parts of "2.3.0".
        return 2003000;
    }

    /**
     * The three queries are fields built once per instance, and execute calls put on the shared
     * update or insert object just before running it, so a second execute on the same instance
     * would reuse objects that already carry a VALUE.
     */
    private static class FprintModelMigration implements MigrationStep {

        /**
         * Selects the VALUE of the "fprintModel" row; the update and insert below get their VALUE
         * only once execute knows which branch applies.
         */
        private SelectQuery selectModel = new SelectQuery("VALUE", "SETTINGS")
                .setWhere("NAME = ?", new String[]{"fprintModel"});

        private UpdateQuery updateModel = new UpdateQuery("SETTINGS")
                .setWhere("NAME = ?", new String[]{"fprintModel"});

        /**
         * Inserts a new SETTINGS row instead of updating an existing one, so "fprintUsageType" is
         * added only on the non-emulator branch.
         */
        private InsertQuery insertUsageType = new InsertQuery("SETTINGS")
                .put("NAME", "fprintUsageType");

        @Override
        public void execute(SQLiteDatabase db) throws ConverterException {
            // A ConverterException from this read propagates out of execute, unlike
            // EnumSettingMigration, which swallows read errors.
            String currentModel = readModel(db);
            if (currentModel != null) {
                // The match is exact and case-sensitive, so a stored "emulator" takes the else
                // branch and gets the BLUETOOTH usage type.
                if ("EMULATOR".equals(currentModel)) {
                    updateModel.put("VALUE", "FPRINT_11").execute(db);
                } else {
                    insertUsageType.put("VALUE", "BLUETOOTH").execute(db);
                }
            }
        }

        /**
         * Returns the first VALUE found, or null when getValues yields null or an empty list; if
         * several rows share the name, only the first is used.
         */
        private String readModel(SQLiteDatabase db) throws ConverterException {
            selectModel.execute(db);
            List<String> listModel = selectModel.getValues();
            return listModel != null && !listModel.isEmpty() ? listModel.get(0) : null;
        }
    }

    /**
     * Maps the stored tax type index: "0" gives "USN", "1" gives "OSN", "2" gives "ENVD", and any
     * other index, negatives included, falls back to "USN", the same as 0.
     */
    private static class TaxTypeMigration extends EnumSettingMigration {

        @Override
        protected String valueAt(int index) {
            switch (index) {
                case 0:
                    return "USN";
                case 1:
                    return "OSN";
                case 2:
                    return "ENVD";
                default:
                    return "USN";
            }
        }
    }

    /**
     * Maps stored indices 0 to 5 to domain names; anything outside 0..5 becomes "TRADING", so both
     * "9" and "0" end as "TRADING".
     */
    private static class VpmDomainMigration extends EnumSettingMigration {

        @Override
        protected String valueAt(int index) {
            switch (index) {
                case 0:
                    return "TRADING";
                case 1:
                    return "SERVICES";
                case 2:
                    return "GASOIL";
                case 3:
                    return "HOTELS";
                case 4:
                    return "TAXI";
                case 5:
                    return "PARKING";
                default:
                    return "TRADING";
            }
        }
    }

    /**
     * Indices 0 to 3 map to export ranges, and out-of-range values fall back to "LAST_SESSION",
     * the same as 0; for example, a stored "2" becomes "DATE_INTERVAL".
     */
    private static class ClosingSessionExportMigration extends EnumSettingMigration {

        @Override
        protected String valueAt(int index) {
            switch (index) {
                case 0:
                    return "LAST_SESSION";
                case 1:
                    return "CURRENT_SESSION";
                case 2:
                    return "DATE_INTERVAL";
                case 3:
                    return "ALL";
                default:
                    return "LAST_SESSION";
            }
        }
    }

    /**
     * заменяет числовое значение настройки на название по его индексу
     */
    private abstract static class EnumSettingMigration implements MigrationStep {

        /**
         * Set through setSettingName before execute; both the SELECT and the UPDATE filter on it.
         */
        private String settingName;

        @Override
        public void execute(SQLiteDatabase db) throws ConverterException {
            // The query is built on each call, unlike FprintModelMigration's fields, so
            // settingName is read at execution time.
            SelectQuery selectQuery = new SelectQuery("VALUE", "SETTINGS")
                    .setWhere("NAME = ?", new String[]{settingName});
            List<String> result = null;
            // A read failure is swallowed and leaves result null, so the setting stays unconverted
            // and the rest of the upgrade continues.
            try {
                selectQuery.execute(db);
                result = selectQuery.getValues();
            } catch (ConverterException c) {
                //ошибка чтения: настройка не конвертируется
            }
            // No row means nothing to convert; only the first value is parsed, and the UPDATE uses
            // the same NAME filter, so it is not limited to the row that was read.
            if (result != null && result.size() > 0) {
                // Starts at 0, so a non-numeric value such as "abc" or an empty string maps to the
                // same name as index 0; for example, a taxType of "abc" becomes "USN".
                int oldValueIndex = 0;
                try {
                    // Integer.parseInt accepts a leading sign, so "-1" parses to -1 and reaches
                    // the subclass's default branch, while " 1" with a space throws and the index
                    // stays 0.
                    oldValueIndex = Integer.parseInt(result.get(0));
                } catch (NumberFormatException e) {
                    //keep it being 0
                }
                // Writes the name in place of the numeric text; unlike the read, a failure here
                // propagates as ConverterException.
                new UpdateQuery("SETTINGS")
                        .setWhere("NAME = ?",
                                new String[]{settingName})
                        .put("VALUE", valueAt(oldValueIndex))
                        .execute(db);
            }
        }

        /**
         * Returns this so the call can be chained onto the constructor inside getSteps; the return
         * type is the base class, which the list accepts as a MigrationStep.
         */
        public EnumSettingMigration setSettingName(String settingName) {
            this.settingName = settingName;
            return this;
        }

        /**
         * Subclasses must return a name for any int, covering out-of-range indices with a default.
         */
        protected abstract String valueAt(int index);
    }

    /**
     * если путь к бэкапу указывает на файл BackUp.s3db, он заменяется на путь к архиву .zip
     */
    private static class BackupDbPathMigration implements MigrationStep {

        /**
         * Works directly through rawQuery and update on the database instead of the query helpers;
         * the finally block closes the cursor on every path, including both early returns.
         */
        @Override
        public void execute(SQLiteDatabase db) throws ConverterException {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("SELECT VALUE FROM SETTINGS WHERE NAME = ?",
                        new String[]{"named_param__exchv_p_backupDbPath"});

                // No stored backup path means there is nothing to rewrite.
                if (!cursor.moveToNext()) {
                    return;
                }

                String originalBackupDbPath = cursor.getString(0);
                // Only a path whose final name is exactly "BackUp.s3db" is rewritten; the
                // comparison is case-sensitive, so "backup.s3db" is left alone.
                if (!isBackupFile(originalBackupDbPath)) {
                    return;
                }

                ContentValues contentValues = new ContentValues();
                // For example, "/sdcard/pos/BackUp.s3db" becomes "/sdcard/pos/" + "BackUp" +
                // ".zip", that is "/sdcard/pos/BackUp.zip".
                contentValues.put("VALUE", buildZipName(originalBackupDbPath));
                db.update("SETTINGS", contentValues, "NAME = ?",
                        new String[]{"named_param__exchv_p_backupDbPath"});

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        private boolean isBackupFile(String file) {
            // getName drops the directory part, so both "BackUp.s3db" and "/a/b/BackUp.s3db"
            // match.
            return FilenameUtils.getName(file).equals("BackUp.s3db");
        }

        private String buildZipName(String file) {
            // getFullPath keeps the trailing separator and getBaseName drops the extension, so
            // only the extension changes.
            return FilenameUtils.getFullPath(file) + FilenameUtils.getBaseName(file) + ".zip";
        }
    }

    /**
     * Rebuilds TRANSACTIONS_REGISTER_POSITION to add MARK, COMMODITY_TYPE, VENDOR_INN, VENDOR_KPP
     * and ALCOHOL_BY_VOLUME by rename, create, copy and drop; the steps must run in this order,
     * since the copy reads from the renamed table and the drop must follow the copy.
     */
    private static class TransactionsRegisterPositionMigration implements MigrationStep {

        @Override
        public void execute(SQLiteDatabase db) throws ConverterException {
            // Renaming first frees the original name for the new table; the statement cannot
            // succeed if a table named OLD_TRANSACTIONS_REGISTER_POSITION already exists.
            new RawSqlStatement(
                    "ALTER TABLE " + "TRANSACTIONS_REGISTER_POSITION" + " RENAME TO " +
                            "OLD_" + "TRANSACTIONS_REGISTER_POSITION"
            ).execute(db);

            TableBuilder tableBuilder = new TableBuilder(
                    "TRANSACTIONS_REGISTER_POSITION"
            );
            ColumnDefinition idColumn = new ColumnDefinition(
                    "ID",
                    "INTEGER"
            );
            // ID is a non-null primary key without autoincrement; the copy below passes the old
            // IDs explicitly, so existing rows keep their identifiers.
            idColumn.setNotNull(true);
            idColumn.setPrimaryKey(true);
            tableBuilder.addColumn(idColumn);

            ColumnDefinition commodityCodeColumn = new ColumnDefinition(
                    "COMMODITY_CODE",
                    "TEXT"
            );
            commodityCodeColumn.setNotNull(true);
            tableBuilder.addColumn(commodityCodeColumn);

            // The money and quantity columns are BIGINT and NOT NULL, so an old row holding NULL
            // in PRICE, QUANTITY, SUMM, RESULT_PRICE or RESULT_SUMM would make the copy fail.
            ColumnDefinition priceColumn = new ColumnDefinition(
                    "PRICE",
                    "BIGINT"
            );
            priceColumn.setNotNull(true);
            tableBuilder.addColumn(priceColumn);

            ColumnDefinition quantityColumn = new ColumnDefinition(
                    "QUANTITY",
                    "BIGINT"
            );
            quantityColumn.setNotNull(true);
            tableBuilder.addColumn(quantityColumn);

            ColumnDefinition summColumn = new ColumnDefinition(
                    "SUMM",
                    "BIGINT"
            );
            summColumn.setNotNull(true);
            tableBuilder.addColumn(summColumn);

            ColumnDefinition resultPriceColumn = new ColumnDefinition(
                    "RESULT_PRICE",
                    "BIGINT"
            );
            resultPriceColumn.setNotNull(true);
            tableBuilder.addColumn(resultPriceColumn);

            ColumnDefinition resultSummColumn = new ColumnDefinition(
                    "RESULT_SUMM",
                    "BIGINT"
            );
            resultSummColumn.setNotNull(true);
            tableBuilder.addColumn(resultSummColumn);

            ColumnDefinition barcodeColumn = new ColumnDefinition(
                    "BARCODE",
                    "TEXT"
            );
            tableBuilder.addColumn(barcodeColumn);

            ColumnDefinition signColumn = new ColumnDefinition(
                    "SIGN",
                    "INTEGER"
            );
            signColumn.setNotNull(true);
            tableBuilder.addColumn(signColumn);

            ColumnDefinition markColumn = new ColumnDefinition(
                    "MARK",
                    "TEXT"
            );
            tableBuilder.addColumn(markColumn);

            // COMMODITY_TYPE is NOT NULL with no default, so the copy must supply a literal for
            // existing rows.
            ColumnDefinition commodityTypeColumn = new ColumnDefinition(
                    "COMMODITY_TYPE",
                    "TEXT"
            );
            commodityTypeColumn.setNotNull(true);
            tableBuilder.addColumn(commodityTypeColumn);

            ColumnDefinition vendorInnColumn = new ColumnDefinition(
                    "VENDOR_INN",
                    "TEXT"
            );
            tableBuilder.addColumn(vendorInnColumn);

            ColumnDefinition vendorKppColumn = new ColumnDefinition(
                    "VENDOR_KPP",
                    "TEXT"
            );
            tableBuilder.addColumn(vendorKppColumn);

            ColumnDefinition alcoholByVolumeColumn = new ColumnDefinition(
                    "ALCOHOL_BY_VOLUME",
                    "INTEGER"
            );
            tableBuilder.addColumn(alcoholByVolumeColumn);

            // Creates the table from the columns added so far; a column added after this call
            // would not be part of it.
            tableBuilder.execute(db);

            // The target and SELECT lists must match in count and order, 14 columns each: 9 copied
            // from the old table plus 5 literals, so every migrated row gets COMMODITY_TYPE
            // 'NORMAL' and NULL for the other new fields.
            new RawSqlStatement(
                    "INSERT INTO " + "TRANSACTIONS_REGISTER_POSITION" +
                            "(" +
                            "ID, " +
                            "COMMODITY_CODE, " +
                            "PRICE, " +
                            "QUANTITY, " +
                            "SUMM, " +
                            "RESULT_PRICE, " +
                            "RESULT_SUMM, " +
                            "BARCODE, " +
                            "SIGN, " +
                            "MARK, " +
                            "COMMODITY_TYPE, " +
                            "VENDOR_INN, " +
                            "VENDOR_KPP, " +
                            "ALCOHOL_BY_VOLUME" +
                            ") SELECT " +
                            "ID, " +
                            "COMMODITY_CODE, " +
                            "PRICE, " +
                            "QUANTITY, " +
                            "SUMM, " +
                            "RESULT_PRICE, " +
                            "RESULT_SUMM, " +
                            "BARCODE, " +
                            "SIGN, " +

                            //проставляем значения для новых полей
                            "NULL, " +//маркировка
                            "'NORMAL', " +//тип товара
                            "NULL, " +//инн производителя
                            "NULL, " +//кпп производителя
                            "NULL " +//крепость
                            "FROM OLD_" + "TRANSACTIONS_REGISTER_POSITION"
            ).execute(db);

            // Dropping the renamed table last removes the old data only after its rows are in the
            // new table.
            new RawSqlStatement(
                    "DROP TABLE OLD_" + "TRANSACTIONS_REGISTER_POSITION"
            ).execute(db);
        }
    }

    /**
     * Rebuilds COMMODITY in the same rename, create, copy and drop order to add TYPE, VENDOR_INN,
     * VENDOR_KPP and ALCOHOL_BY_VOLUME; it is the first step in getSteps.
     */
    private static class CommodityTableMigration implements MigrationStep {

        @Override
        public void execute(SQLiteDatabase db) throws ConverterException {
            new RawSqlStatement(
                    "ALTER TABLE " + "COMMODITY" + " RENAME TO " +
                            "OLD_" + "COMMODITY"
            ).execute(db);

            TableBuilder tableBuilder = new TableBuilder("COMMODITY");
            ColumnDefinition idColumn = new ColumnDefinition(
                    "ID",
                    "INTEGER"
            );
            // With AUTOINCREMENT, rows inserted later without an ID get fresh values, while the
            // copy keeps the old IDs because it lists ID explicitly.
            idColumn.setAutoIncrement(true);
            idColumn.setNotNull(true);
            idColumn.setPrimaryKey(true);
            tableBuilder.addColumn(idColumn);

            ColumnDefinition codeColumn = new ColumnDefinition(
                    "CODE",
                    "TEXT"
            );
            // CODE is UNIQUE and NOT NULL, so the copy fails if the old table holds duplicate or
            // null codes.
            codeColumn.setUnique(true);
            codeColumn.setNotNull(true);
            tableBuilder.addColumn(codeColumn);

            ColumnDefinition codeUpperCaseColumn = new ColumnDefinition(
                    "CODE_UPPER_CASE",
                    "TEXT"
            );
            codeUpperCaseColumn.setNotNull(true);
            tableBuilder.addColumn(codeUpperCaseColumn);

            ColumnDefinition nameColumn = new ColumnDefinition(
                    "NAME",
                    "TEXT"
            );
            nameColumn.setNotNull(true);
            tableBuilder.addColumn(nameColumn);

            ColumnDefinition nameUpperCaseColumn = new ColumnDefinition(
                    "NAME_UPPER_CASE",
                    "TEXT"
            );
            nameUpperCaseColumn.setNotNull(true);
            tableBuilder.addColumn(nameUpperCaseColumn);

            ColumnDefinition parentIdColumn = new ColumnDefinition(
                    "PARENT_ID",
                    "INTEGER"
            );
            tableBuilder.addColumn(parentIdColumn);

            ColumnDefinition isGroupColumn = new ColumnDefinition(
                    "IS_GROUP",
                    "BOOLEAN"
            );
            isGroupColumn.setNotNull(true);
            tableBuilder.addColumn(isGroupColumn);

            ColumnDefinition isFavoriteColumn = new ColumnDefinition(
                    "IS_FAVORITE",
                    "BOOLEAN"
            );
            // The default is the text "false" produced by String.valueOf(false), and it applies
            // only to inserts that omit IS_FAVORITE.
            isFavoriteColumn.setDefaultValue(String.valueOf(false));
            isFavoriteColumn.setNotNull(true);
            tableBuilder.addColumn(isFavoriteColumn);

            ColumnDefinition commodityMeasureId = new ColumnDefinition(
                    "MEASURE_ID",
                    "INTEGER"
            );
            tableBuilder.addColumn(commodityMeasureId);

            ColumnDefinition commodityTaxGroupId = new ColumnDefinition(
                    "TAX_GROUP_ID",
                    "INTEGER"
            );
            tableBuilder.addColumn(commodityTaxGroupId);

            ColumnDefinition commodityMarginRateId = new ColumnDefinition(
                    "MARGIN_RATE_ID",
                    "INTEGER"
            );
            tableBuilder.addColumn(commodityMarginRateId);

            ColumnDefinition abbreviationColumn = new ColumnDefinition(
                    "ABBREVIATION",
                    "TEXT"
            );
            tableBuilder.addColumn(abbreviationColumn);

            ColumnDefinition tileColorColumn = new ColumnDefinition(
                    "TILE_COLOR",
                    "INTEGER"
            );
            // A default applies only when an insert omits TILE_COLOR; the copy below lists the
            // column, so existing rows keep their old value, even NULL.
            tileColorColumn.setDefaultValue("-26624");//установка цвета плитки по умолчанию
            tableBuilder.addColumn(tileColorColumn);

            ColumnDefinition commodityImageName = new ColumnDefinition(
                    "IMAGE_NAME",
                    "TEXT"
            );
            tableBuilder.addColumn(commodityImageName);

            ColumnDefinition typeColumn = new ColumnDefinition(
                    "TYPE",
                    "TEXT"
            );
            typeColumn.setNotNull(true);
            tableBuilder.addColumn(typeColumn);

            ColumnDefinition vendorInnColumn = new ColumnDefinition(
                    "VENDOR_INN",
                    "TEXT"
            );
            tableBuilder.addColumn(vendorInnColumn);

            ColumnDefinition vendorKppColumn = new ColumnDefinition(
                    "VENDOR_KPP",
                    "TEXT"
            );
            tableBuilder.addColumn(vendorKppColumn);

            ColumnDefinition alcoholByVolumeColumn = new ColumnDefinition(
                    "ALCOHOL_BY_VOLUME",
                    "INTEGER"
            );
            tableBuilder.addColumn(alcoholByVolumeColumn);

            tableBuilder.execute(db);

            // 18 target columns against 14 copied columns plus 4 literals; every existing
            // commodity gets TYPE 'NORMAL', which satisfies that column's NOT NULL constraint.
            new RawSqlStatement(
                    "INSERT INTO " + "COMMODITY" +
                            "(" +
                            "ID, " +
                            "CODE, " +
                            "CODE_UPPER_CASE, " +
                            "NAME, " +
                            "NAME_UPPER_CASE, " +
                            "PARENT_ID, " +
                            "IS_GROUP, " +
                            "IS_FAVORITE, " +
                            "MEASURE_ID, " +
                            "TAX_GROUP_ID, " +
                            "MARGIN_RATE_ID, " +
                            "ABBREVIATION, " +
                            "TILE_COLOR, " +
                            "IMAGE_NAME, " +
                            "TYPE, " +
                            "VENDOR_INN, " +
                            "VENDOR_KPP, " +
                            "ALCOHOL_BY_VOLUME" +
                            ") SELECT " +
                            "ID, " +
                            "CODE, " +
                            "CODE_UPPER_CASE, " +
                            "NAME, " +
                            "NAME_UPPER_CASE, " +
                            "PARENT_ID, " +
                            "IS_GROUP, " +
                            "IS_FAVORITE, " +
                            "MEASURE_ID, " +
                            "TAX_GROUP_ID, " +
                            "MARGIN_RATE_ID, " +
                            "ABBREVIATION, " +
                            "TILE_COLOR, " +
                            "IMAGE_NAME, " +

                            //проставляем значения для новых полей
                            "'NORMAL', " +//тип товара
                            "NULL, " +//инн производителя
                            "NULL, " +//кпп производителя
                            "NULL " +//крепость
                            "FROM OLD_" + "COMMODITY"
            ).execute(db);

            // Runs only after the copy, removing the renamed table once its rows are in the new
            // COMMODITY.
            new RawSqlStatement(
                    "DROP TABLE OLD_" + "COMMODITY"
            ).execute(db);
        }
    }
}
