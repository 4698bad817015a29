/*
 * Declares the migration to database version 4.1.1. Its step list is empty, so Migration.convert2
 * runs no step and only writes its start and finish log lines.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import ru.obvonex.tabletpos.engine.migration.MigrationStep;

public class Migration411 extends Migration {

    public Migration411(Context context) {
        super(context);
    }

    @Override
    protected List<MigrationStep> getSteps() {
        return new LinkedList();
    }

    @Override
    protected String getVersion() {
        return "4.1.1";
    }

    @Override
    protected int getVersionCode() {
        // The code packs 4.1.1 as 4×1000000 + 1×1000 + 1 = 4001001.
        return 4001001;
    }

}
