/*
 * Moves the database to 1.2.2 by creating the BARCODE_TEMPLATE and BARCODE_TEMPLATE_ELEMENT tables
 * and a view over BARCODES. The tables are built with TableBuilder steps, and the view with a raw
 * SQL statement added after them. A template element refers to its template through
 * BARCODE_TEMPLATE_ID.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import ru.obvonex.tabletpos.engine.migration.MigrationStep;
import ru.obvonex.tabletpos.engine.migration.RawSqlStatement;
import ru.obvonex.tabletpos.engine.migration.TableBuilder;

public class MigrationTo122 extends Migration {

    public MigrationTo122(Context context) {
        super(context);
    }

    @Override
    protected List<MigrationStep> getSteps() {
        List<MigrationStep> result = new LinkedList<>();

        TableBuilder builder = new TableBuilder("BARCODE_TEMPLATE");
        builder.addColumn("ID", "INTEGER", true, true, false, true, null);
        builder.addColumn("CODE", "TEXT", false, false, true, true, null);
        builder.addColumn("NAME", "TEXT", false, false, false, true, null);
        builder.addColumn("PREFIX_START", "TEXT", false, false, false, false, null);
        builder.addColumn("PREFIX_END", "TEXT", false, false, false, false, null);
        result.add(builder);

        builder = new TableBuilder("BARCODE_TEMPLATE_ELEMENT");
        builder.addColumn("ID", "INTEGER", true, true, false, true, null);
        builder.addColumn("BARCODE_TEMPLATE_ID", "INTEGER", false, false, false, true, null);
        builder.addColumn("TYPE", "TEXT", false, false, false, true, null);
        builder.addColumn("LENGTH", "INTEGER", false, false, false, true, null);
        builder.addColumn("LEADING_ZERO_OPTION", "TEXT", false, false, false, false, null);
        builder.addColumn("LEADING_ZERO_LENGTH", "INTEGER", false, false, false, false, null);
        builder.addColumn("AUTO_CALC_FLAG", "BOOLEAN", false, false, false, false, null);
        builder.addColumn("MULTIPLIER", "TEXT", false, false, false, false, null);
        result.add(builder);

        // The view keeps 13-character barcodes that start with 2 and are all digits, then returns
        // their first 12 digits as distinct integers. The digit check works because a non-digit
        // makes the integer cast shorter. For example, 2000000000017 gives 200000000001. Two fixed
        // rows, 199999999999 and 300000000000, are added just below and above every 12-digit value
        // starting with 2.
        result.add(new RawSqlStatement("CREATE VIEW [INTERNAL_BARCODES_WITHOUT_CRC] AS select DISTINCT CAST(SUBSTR(BARCODE, 1, 12) AS BIGINT) as BARCODE from BARCODES where BARCODE like ('2%') AND LENGTH(BARCODE) == 13 AND LENGTH(BARCODE) == LENGTH(CAST (BARCODE as BIGINT)) UNION SELECT CAST('199999999999' AS BIGINT) as BARCODE UNION SELECT CAST('300000000000' AS BIGINT) as BARCODE;"));
        return result;
    }

    @Override
    protected String getVersion() {
        return "1.2.2";
    }

    @Override
    protected int getVersionCode() {
        // 1.2.2 packs to 1002002.
        return 1002002;
    }
}
