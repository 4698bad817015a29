/*
 * Declares the migration to database version 4.2.0. Its step list is empty, so convert2 changes no
 * table and only logs its start and finish.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import ru.obvonex.tabletpos.engine.migration.MigrationStep;

/**
 * Миграция базы данных апгрейд для версии 4.2.0.
 */
public class Migration420 extends Migration {

    public Migration420(Context context) {
        super(context);
    }

    @Override
    protected String getVersion() {
        return "4.2.0";
    }

    @Override
    protected int getVersionCode() {
        // 4×1000000 + 2×1000 + 0 = 4002000.
        return 4002000;
    }

    @Override
    protected List<MigrationStep> getSteps() {
        return new LinkedList();
    }
}
