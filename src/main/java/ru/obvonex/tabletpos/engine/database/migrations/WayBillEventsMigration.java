/*
 * Migration for version 4.5.1 made of five steps, returned in the order they are added. It defines
 * EGAIS_WAY_BILL through CreateTableStatement with a column list, deletes UTM_DOCUMENTS rows in
 * status ERROR, and creates RECEIPT_EVENT and its child RECEIPT_EVENT_ITEM with raw SQL. Finally
 * it sets measure ID 1 on non-group commodities that have none. Only the first step carries a
 * column list; the two receipt tables are plain CREATE TABLE statements.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.obvonex.tabletpos.engine.migration.CreateTableStatement;
import ru.obvonex.tabletpos.engine.migration.MigrationStep;
import ru.obvonex.tabletpos.engine.migration.RawSqlStatement;

/**
 * <p>
 * Добавление таблиц для транспортных накладных ЕГАИС и событий чеков
 * </p>
 */
public final class WayBillEventsMigration extends Migration {
    public WayBillEventsMigration(Context context) {
        super(context);
    }

    @Override
    protected List<MigrationStep> getSteps() {
        ArrayList<MigrationStep> steps = new ArrayList<>();
        // All 27 declared columns appear in the column list in DDL order. OWNER, TYPE, NUMBER,
        // DATE, SHIPPING_DATE, SHIPPER_ID, CONSIGNEE_ID, STATE and VERSION are NOT NULL, so every
        // inserted row must supply them.
        steps.add(new CreateTableStatement("EGAIS_WAY_BILL",
                "\n                CREATE TABLE [EGAIS_WAY_BILL] (\n" +
                        "                    [ID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                        "                    [OWNER] TEXT NOT NULL,\n" +
                        "                    [IDENTITY] TEXT NULL,\n" +
                        "                    [TYPE] TEXT NOT NULL,\n" +
                        "                    [UNIT_TYPE] TEXT NULL,\n" +
                        "                    [NUMBER] TEXT NOT NULL,\n" +
                        "                    [DATE] TEXT NOT NULL,\n" +
                        "                    [SHIPPING_DATE] TEXT NOT NULL,\n" +
                        "                    [TRANSPORT_TYPE] TEXT NULL,\n" +
                        "                    [TRANSPORT_COMPANY] TEXT NULL,\n" +
                        "                    [TRANSPORT_CAR] TEXT NULL,\n" +
                        "                    [TRANSPORT_TRAILER] TEXT NULL,\n" +
                        "                    [TRANSPORT_CUSTOMER] TEXT NULL,\n" +
                        "                    [TRANSPORT_DRIVER] TEXT NULL,\n" +
                        "                    [TRANSPORT_LOADPOINT] TEXT NULL,\n" +
                        "                    [TRANSPORT_UNLOADPOINT] TEXT NULL,\n" +
                        "                    [TRANSPORT_REDIRECT] TEXT NULL,\n" +
                        "                    [TRANSPORT_FORWARDER] TEXT NULL,\n" +
                        "                    [SHIPPER_ID] INTEGER NOT NULL,\n" +
                        "                    [CONSIGNEE_ID] INTEGER NOT NULL,\n" +
                        "                    [SUPPLIER_ID] INTEGER NULL,\n" +
                        "                    [BASE] TEXT NULL,\n" +
                        "                    [NOTE] TEXT NULL,\n" +
                        "                    [STATE] TEXT NOT NULL,\n" +
                        "                    [TTN_INFORM_B_REG_ID] INTEGER NULL,\n" +
                        "                    [WB_REG_ID] TEXT NULL,\n" +
                        "                    [VERSION] TEXT NOT NULL\n" +
                        "                );\n                ",
                new String[]{"ID", "OWNER", "IDENTITY", "TYPE", "UNIT_TYPE", "NUMBER", "DATE", "SHIPPING_DATE",
                        "TRANSPORT_TYPE", "TRANSPORT_COMPANY", "TRANSPORT_CAR", "TRANSPORT_TRAILER", "TRANSPORT_CUSTOMER",
                        "TRANSPORT_DRIVER", "TRANSPORT_LOADPOINT", "TRANSPORT_UNLOADPOINT", "TRANSPORT_REDIRECT",
                        "TRANSPORT_FORWARDER", "SHIPPER_ID", "CONSIGNEE_ID", "SUPPLIER_ID", "BASE", "NOTE", "STATE",
                        "TTN_INFORM_B_REG_ID", "WB_REG_ID", "VERSION"}));
        // Removes every UTM_DOCUMENTS row whose STATUS equals 'ERROR'. Under SQLite's default
        // BINARY collation the comparison is case-sensitive, so a row with 'error' stays.
        steps.add(new RawSqlStatement(
                "\n            DELETE FROM UTM_DOCUMENTS WHERE STATUS = 'ERROR'\n        "
        ));
        // This is a plain CREATE TABLE with no IF NOT EXISTS, so it errors if RECEIPT_EVENT
        // already exists. Totals are nullable BIGINT, while DATE, SESSION and the BIGINT column
        // after it are NOT NULL. READY_FOR_SEND is declared BOOLEAN, which SQLite treats with
        // numeric affinity.
        steps.add(new RawSqlStatement(
                "\n                CREATE TABLE [RECEIPT_EVENT] (\n" +
                        "                    [ID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                        "                    [TYPE] TEXT NOT NULL,\n" +
                        "                    [CLIENT_EMAIL] TEXT NULL,\n" +
                        "                    [HEADER] TEXT NULL,\n" +
                        "                    [DATE] TIMESTAMP NOT NULL,\n" +
                        "                    [ADDRESS] TEXT NULL,\n" +
                        "                    [USER] TEXT NULL,\n" +
                        "                    [USER_ROLE] TEXT NULL,\n" +
                        "                    [SESSION] BIGINT NOT NULL,\n" +
                        "                    [\u0421HECK_NUMBER] BIGINT NOT NULL,\n" +
                        "                    [INN] TEXT NULL,\n" +
                        "                    [DEVICE_NUMBER] TEXT NULL,\n" +
                        "                    [TOTAL_COST] BIGINT NULL,\n" +
                        "                    [TOTAL_COST_CASH] BIGINT NULL,\n" +
                        "                    [TOTAL_COST_CARD] BIGINT NULL,\n" +
                        "                    [TOTAL_COST_EMONEY] BIGINT NULL,\n" +
                        "                    [TOTAL_DISCOUNT] BIGINT NULL,\n" +
                        "                    [TOTAL_CASHBACK] BIGINT NULL,\n" +
                        "                    [FISCAL_KKT] TEXT NULL,\n" +
                        "                    [FISCAL_FN] TEXT NULL,\n" +
                        "                    [FISCAL_FD] TEXT NULL,\n" +
                        "                    [FISCAL_FPD] TEXT NULL,\n" +
                        "                    [QRCODE] TEXT NULL,\n" +
                        "                    [READY_FOR_SEND] BOOLEAN NOT NULL\n"+
                        "                );\n                "
        ));
        // Each item points to its receipt through RECEIPT_EVENT_ID. ON DELETE CASCADE removes the
        // items along with their receipt only when foreign-key enforcement is switched on for the
        // SQLite connection. NAME and ALL_BARCODES are required, and QNT is stored as TEXT.
        steps.add(new RawSqlStatement(
                "\n                CREATE TABLE [RECEIPT_EVENT_ITEM] (\n" +
                        "                    [ID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                        "                    [NAME] TEXT NOT NULL,\n" +
                        "                    [ALL_BARCODES] TEXT NOT NULL,\n" +
                        "                    [ALCOCODE] TEXT NULL,\n" +
                        "                    [QNT] TEXT NULL,\n" +
                        "                    [UM] TEXT NULL,\n" +
                        "                    [SUMPRICE] BIGINT NULL,\n" +
                        "                    [TAX] BIGINT NULL,\n" +
                        "                    [TAX_PERCENT] BIGINT NULL,\n" +
                        "                    [DISCOUNT] BIGINT NULL,\n" +
                        "                    [DISCOUNT_PERCENT] BIGINT NULL,\n" +
                        "                    [RECEIPT_EVENT_ID] INTEGER NOT NULL REFERENCES RECEIPT_EVENT(ID) ON DELETE CASCADE\n" +
                        "                );\n                "
        ));
        // Changes only rows with IS_GROUP = 0 and MEASURE_ID IS NULL, so groups and commodities
        // that already have a measure keep theirs; a second run finds nothing to update.
        steps.add(new RawSqlStatement(
                "\n            UPDATE COMMODITY SET MEASURE_ID = 1 WHERE MEASURE_ID IS NULL AND IS_GROUP = 0\n        "
        ));
        return steps;
    }

    @Override
    protected String getVersion() {
        return "4.5.1";
    }

    @Override
    protected int getVersionCode() {
        // Packs 4.5.1 as 4*1000000 + 5*1000 + 1 = 4005001.
        return 4005001;
    }

    public static final class Companion {
        private Companion() {}
    }

    /**
     * Holds the single shared Companion; the class's private constructor means this field is the
     * only instance.
     */
    public static final Companion companion = new Companion();
}
