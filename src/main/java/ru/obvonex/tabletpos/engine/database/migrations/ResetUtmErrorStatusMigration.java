/*
 * Runs one parameterised UPDATE for version 4.3.1 (code 4003001) that moves UTM_DOCUMENTS rows
 * from the ERROR status to NEW.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import ru.obvonex.tabletpos.engine.migration.MigrationStep;
import ru.obvonex.tabletpos.engine.migration.UpdateQuery;

public class ResetUtmErrorStatusMigration extends Migration {

    public ResetUtmErrorStatusMigration(Context context) {
        super(context);
    }

    @Override
    protected List<MigrationStep> getSteps() {
        LinkedList<MigrationStep> steps = new LinkedList<MigrationStep>();

        // установить для всех документов УТМ статус NEW вместо ERROR
        steps.add(new UpdateQuery("UTM_DOCUMENTS")
                .put("STATUS", "NEW")
                .setWhere("STATUS = ? ", new String[]{"ERROR"}));

        return steps;
    }

    @Override
    protected String getVersion() {
        return "4.3.1";
    }

    @Override
    protected int getVersionCode() {
        return 4003001;
    }
}
