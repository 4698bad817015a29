/*
 * Declares the 2.3.1 migration with an empty step list, so applying it changes no data and only
 * supplies this version's name and code.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import ru.obvonex.tabletpos.engine.migration.MigrationStep;

public class Migration231 extends Migration {

    public Migration231(Context context) {
        super(context);
    }

    @Override
    protected List<MigrationStep> getSteps() {
        LinkedList<MigrationStep> steps = new LinkedList<>();
        // действительно, в версии 2.3.1 миграций нет
        return steps;
    }

    @Override
    protected String getVersion() {
        return "2.3.1";
    }

    @Override
    protected int getVersionCode() {
        // Packs 2.3.1 as 2*1000000 + 3*1000 + 1.
        return 2003001;
    }
}
