/*
 * Returns, for version 4.5.0, two table-definition steps, one for TAX_RATE and one for
 * TRANSACTIONS_POSITION_TAX. Each step is given the table name, its DDL and a list of column
 * names, and the list keeps them in that order.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.obvonex.tabletpos.engine.migration.CreateTableStatement;
import ru.obvonex.tabletpos.engine.migration.MigrationStep;

public final class TaxTablesMigration extends Migration {
    public TaxTablesMigration(Context context) {
        super(context);
    }

    @Override
    protected List<MigrationStep> getSteps() {
        ArrayList<MigrationStep> steps = new ArrayList<>();
        // The column list leaves out KKM_TAX_ID, which the DDL declares NOT NULL DEFAULT 0, so any
        // insert that does not name it stores 0. CODE is UNIQUE, so inserting a second row with an
        // existing code raises a constraint conflict.
        steps.add(new CreateTableStatement("TAX_RATE",
                "\n                CREATE TABLE [TAX_RATE] (\n" +
                        "                    [ID] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                        "                    [CODE] TEXT UNIQUE NOT NULL,\n" +
                        "                    [NAME] TEXT NOT NULL,\n" +
                        "                    [VALUE] INTEGER,\n" +
                        "                    [KKM_TAX_ID] INTEGER NOT NULL DEFAULT 0);\n                ",
                new String[]{"ID", "CODE", "NAME", "VALUE"}));
        // All ten declared columns appear in the column list. Amounts such as TAX_SUMM and
        // RESULT_SUMM are BIGINT, which SQLite stores with integer affinity, and only
        // COMMODITY_CODE and BARCODE may be NULL.
        steps.add(new CreateTableStatement("TRANSACTIONS_POSITION_TAX",
                "\n                    CREATE TABLE [TRANSACTIONS_POSITION_TAX] (\n" +
                        "                        [ID] INTEGER PRIMARY KEY NOT NULL,\n" +
                        "                        [COMMODITY_CODE] TEXT NULL,\n" +
                        "                        [TAX_GROUP_CODE] TEXT NOT NULL,\n" +
                        "                        [TAX_RATE_CODE] TEXT NOT NULL,\n" +
                        "                        [TAX_PERCENT] INTEGER NOT NULL,\n" +
                        "                        [TAX_SUMM] BIGINT NOT NULL,\n" +
                        "                        [RESULT_TAX_SUMM] BIGINT NOT NULL,\n" +
                        "                        [RESULT_PRICE] BIGINT NOT NULL,\n" +
                        "                        [RESULT_SUMM] BIGINT NOT NULL,\n" +
                        "                        [BARCODE] TEXT NULL);\n                ",
                new String[]{"ID", "COMMODITY_CODE", "TAX_GROUP_CODE","TAX_RATE_CODE", "TAX_PERCENT", "TAX_SUMM", "RESULT_TAX_SUMM", "RESULT_PRICE", "RESULT_SUMM", "BARCODE"}));
        return steps;
    }

    @Override
    protected String getVersion() {
        return "4.5.0";
    }

    @Override
    protected int getVersionCode() {
        // Packs 4.5.0 as 4*1000000 + 5*1000 + 0 = 4005000.
        return 4005000;
    }

    public static final class Companion {
        private Companion() {}
    }

    public static final Companion companion = new Companion();
}
