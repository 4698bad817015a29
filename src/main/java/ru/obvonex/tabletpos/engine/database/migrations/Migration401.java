/*
 * Marks version 4.0.1 with an empty step list, so applying it leaves the data as is and only
 * supplies the version name and code.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import ru.obvonex.tabletpos.engine.migration.MigrationStep;

public class Migration401 extends Migration {

    public Migration401(Context context) {
        super(context);
    }

    @Override
    protected List<MigrationStep> getSteps() {
        // действительно, в версии 4.0.1 миграций нет
        return new LinkedList<>();
    }

    @Override
    protected String getVersion() {
        return "4.0.1";
    }

    @Override
    protected int getVersionCode() {
        // Packs 4.0.1 as 4*1000000 + 0*1000 + 1.
        return 4000001;
    }
}
