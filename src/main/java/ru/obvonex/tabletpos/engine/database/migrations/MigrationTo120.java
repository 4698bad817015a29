/*
 * Moves the database to 1.2.0 with a list of steps. It updates the PRECISION of the MEASURES row
 * with ID 4 to 3 and adds a TAX_GROUP_ID column to COMMODITY. It also creates four tables:
 * TRANSACTIONS_POSITION_TAX, TAX_RATE, TAX_GROUP and TAX_GROUP_RATE. Each TableBuilder is filled
 * with its columns and added to the list before the variable is reused for the next table, so the
 * list holds four separate builders.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import ru.obvonex.tabletpos.engine.migration.AddColumn;
import ru.obvonex.tabletpos.engine.migration.MigrationStep;
import ru.obvonex.tabletpos.engine.migration.TableBuilder;
import ru.obvonex.tabletpos.engine.migration.UpdateQuery;

public class MigrationTo120 extends Migration {

    public MigrationTo120(Context context) {
        super(context);
    }

    @Override
    protected List<MigrationStep> getSteps() {
        List<MigrationStep> result = new LinkedList<>();

        // The ID is passed as a string argument because setWhere takes its arguments as a String
        // array.
        result.add(new UpdateQuery("MEASURES").put("PRECISION", 3).setWhere("ID = ?", new String[]{String.valueOf(4)}));
        result.add(new AddColumn("COMMODITY", "TAX_GROUP_ID", "INTEGER", false, "NULL"));

        // Every column here is declared through the same seven-argument addColumn. Only BARCODE
        // differs from the other non-ID columns, in its sixth flag.
        TableBuilder tableBuilder = new TableBuilder("TRANSACTIONS_POSITION_TAX");
        tableBuilder.addColumn("ID", "INTEGER", true, false, true, true, null);
        tableBuilder.addColumn("COMMODITY_CODE", "TEXT", false, false, false, true, null);
        tableBuilder.addColumn("TAX_GROUP_CODE", "TEXT", false, false, false, true, null);
        tableBuilder.addColumn("TAX_RATE_CODE", "TEXT", false, false, false, true, null);
        tableBuilder.addColumn("TAX_PERCENT", "INTEGER", false, false, false, true, null);
        tableBuilder.addColumn("TAX_SUMM", "BIGINT", false, false, false, true, null);
        tableBuilder.addColumn("RESULT_TAX_SUMM", "BIGINT", false, false, false, true, null);
        tableBuilder.addColumn("RESULT_PRICE", "BIGINT", false, false, false, true, null);
        tableBuilder.addColumn("RESULT_SUMM", "BIGINT", false, false, false, true, null);
        tableBuilder.addColumn("BARCODE", "TEXT", false, false, false, false, null);
        result.add(tableBuilder);

        // TAX_RATE and TAX_GROUP are declared with identical ID, CODE and NAME columns. TAX_RATE
        // also adds VALUE.
        tableBuilder = new TableBuilder("TAX_RATE");
        tableBuilder.addColumn("ID", "INTEGER", true, true, true, true, null);
        tableBuilder.addColumn("CODE", "TEXT", false, false, true, true, null);
        tableBuilder.addColumn("NAME", "TEXT", false, false, false, true, null);
        tableBuilder.addColumn("VALUE", "INTEGER", false, false, false, false, null);
        result.add(tableBuilder);

        tableBuilder = new TableBuilder("TAX_GROUP");
        tableBuilder.addColumn("ID", "INTEGER", true, true, true, true, null);
        tableBuilder.addColumn("CODE", "TEXT", false, false, true, true, null);
        tableBuilder.addColumn("NAME", "TEXT", false, false, false, true, null);
        result.add(tableBuilder);

        // TAX_GROUP_RATE holds a TAX_GROUP_ID and a TAX_RATE_ID next to a TAX_RATE_ORDER column.
        tableBuilder = new TableBuilder("TAX_GROUP_RATE");
        tableBuilder.addColumn("ID", "INTEGER", true, true, true, true, null);
        tableBuilder.addColumn("TAX_GROUP_ID", "INTEGER", false, false, true, true, null);
        tableBuilder.addColumn("TAX_RATE_ORDER", "BIGINT", false, false, false, true, null);
        tableBuilder.addColumn("TAX_RATE_ID", "INTEGER", false, false, false, true, null);
        result.add(tableBuilder);

        return result;
    }

    @Override
    protected String getVersion() {
        return "1.2.0";
    }

    @Override
    protected int getVersionCode() {
        // Follows the major*1000000 + minor*1000 + patch packing, so 1.2.0 gives 1002000.
        return 1002000;
    }
}
