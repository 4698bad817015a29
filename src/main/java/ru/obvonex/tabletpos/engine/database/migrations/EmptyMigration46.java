/*
 * Registers version 4.6.0 as a migration whose step list is empty, so applying it changes no
 * tables and only supplies its version to the base class.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.obvonex.tabletpos.engine.migration.MigrationStep;

/**
 * <p>
 * Пустая миграция
 * </p>
 */
public final class EmptyMigration46 extends Migration {
    public EmptyMigration46(Context context) {
        super(context);
    }

    @Override
    protected List<MigrationStep> getSteps() {
        ArrayList<MigrationStep> steps = new ArrayList<>();

        return steps;
    }

    @Override
    protected String getVersion() {
        return "4.6.0";
    }

    @Override
    protected int getVersionCode() {
        // Uses the same packing as the version name: 4*1000000 + 6*1000 + 0 = 4006000.
        return 4006000;
    }

    public static final class Companion {
        private Companion() {}
    }

    public static final Companion companion = new Companion();
}
