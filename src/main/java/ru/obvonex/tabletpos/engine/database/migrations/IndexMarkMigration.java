/*
 * Adds, for version 4.4.1, a single step that builds an ascending index on the MARK column of
 * TRANSACTIONS_REGISTER_POSITION.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.obvonex.tabletpos.engine.migration.MigrationStep;
import ru.obvonex.tabletpos.engine.migration.RawSqlStatement;

/** Добавляет индекс по регистрам позиций транзакций */
public final class IndexMarkMigration extends Migration {
    public IndexMarkMigration(Context context) {
        super(context);
    }

    @Override
    protected List<MigrationStep> getSteps() {
        ArrayList<MigrationStep> steps = new ArrayList<>();
        // A plain CREATE INDEX without IF NOT EXISTS errors when an index of this name already
        // exists, so the statement can succeed only once per database.
        steps.add(new RawSqlStatement("CREATE INDEX [IDX_TRANSACTIONS_REGISTER_POSITION_MARK] ON [TRANSACTIONS_REGISTER_POSITION]([MARK] ASC)"));
        return steps;
    }

    @Override
    protected String getVersion() {
        return "4.4.1";
    }

    @Override
    protected int getVersionCode() {
        // 4.4.1 packs to 4*1000000 + 4*1000 + 1.
        return 4004001;
    }

    public static final class Companion {
        private Companion() {}
    }

    public static final Companion companion = new Companion();
}
