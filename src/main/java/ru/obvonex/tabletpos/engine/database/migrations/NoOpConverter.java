/*
 * Last migration in the chain: it moves version code 4007000, its key in DatabaseConverter, to
 * 4008000, named "4.8.0", and runs no steps.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.obvonex.tabletpos.engine.migration.MigrationStep;

public final class NoOpConverter extends Migration {
    /**
     * Only Companion instance, created when the class loads.
     */
    public static final Companion companion = new Companion();

    public NoOpConverter(Context context) {
        super(context);
    }

    @Override
    protected String getVersion() {
        return "4.8.0";
    }

    @Override
    protected int getVersionCode() {
        // 4008000 is not a key in DatabaseConverter, so upgrade's loop stops after this migration.
        return 4008000;
    }

    @Override
    protected List<MigrationStep> getSteps() {
        // An empty list, so this migration contributes no schema or data change.
        List<MigrationStep> steps = new ArrayList<>();
        return steps;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
