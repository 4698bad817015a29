/*
 * Declares the 4.4.2 migration, which contributes an empty step list and only gives the shared
 * Migration base class its version name and code.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.obvonex.tabletpos.engine.migration.MigrationStep;

/**
 * <p>
 *     Пустая миграция
 * </p>
 */
public final class EmptyMigration44 extends Migration {
    public EmptyMigration44(Context context) { super(context); }

    @Override
    protected List<MigrationStep> getSteps() {
        ArrayList<MigrationStep> steps = new ArrayList<>();

        return steps;
    }

    @Override
    protected String getVersion() {
        return "4.4.2";
    }

    @Override
    protected int getVersionCode() {
        // Packs the version as major*1000000 + minor*1000 + patch, so 4.4.2 gives 4004002.
        return 4004002;
    }

    public static final class Companion {
        private Companion() {}
    }

    public static final Companion companion = new Companion();
}
