/*
 * Makes no database change: getSteps returns a new empty list, and the class only supplies version
 * 4.3.2 and code 4003002 (4*1000000 + 3*1000 + 2) to Migration.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import ru.obvonex.tabletpos.engine.migration.MigrationStep;

public class NoOpMigration432 extends Migration {

    public NoOpMigration432(Context context) {
        super(context);
    }

    @Override
    protected List<MigrationStep> getSteps() {
        // nothing
        return new LinkedList<>();
    }

    @Override
    protected String getVersion() {
        return "4.3.2";
    }

    @Override
    protected int getVersionCode() {
        return 4003002;
    }
}
