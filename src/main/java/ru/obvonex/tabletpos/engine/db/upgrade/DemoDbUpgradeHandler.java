/*
 * Runs database set-up and schema changes when a demo database may be wanted. Every upgrade or
 * downgrade first prompts the user to save a backup and queues a BackupAction. There is no
 * automatic backup or restore, so a failed conversion sets upgradeFailed and execute then deletes
 * the database files. checkDowngrade always throws. initializeDatabase queues demo creation based
 * on whether the database file exists and on a stored preference flag.
 */
package ru.obvonex.tabletpos.engine.db.upgrade;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.PreferenceStore;
import ru.obvonex.tabletpos.engine.SessionState;
import ru.obvonex.tabletpos.engine.database.migrations.ConverterException;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.task.Action;
import ru.obvonex.tabletpos.engine.task.BackupAction;

public class DemoDbUpgradeHandler extends DbUpgradeHandler {
    /**
     * Chosen at construction and fixed. It picks between the demo branch and the flag-setting
     * branch in initializeDatabase.
     */
    private final boolean createDemo;
    private boolean upgradeFailed;

    public DemoDbUpgradeHandler(Context context, SessionState engine,
                                boolean demo) {
        super(context, engine);
        createDemo = demo;
    }

    @Override
    public void beforeUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.beforeUpgrade(db, oldVersion, newVersion);
        // Unlike BackupUpgradeHandler, the prompt and BackupAction happen on every upgrade, since
        // this class takes no backup of its own.
        progressListener.showMessage(context.getString(R.string.tabletpos_engine_please_save_backup));
        progressListener.execute(new BackupAction(oldVersion));
    }

    @Override
    public void handleUpgradeError(SQLiteDatabase db, int oldVersion,
                                   int newVersion, Throwable e) {
        super.handleUpgradeError(db, oldVersion, newVersion, e);
        upgradeFailed = true;
    }

    @Override
    public void execute() {
        if (upgradeFailed) {
            // Nothing is restored. The database is only cleared, so a fresh one is created on the
            // next open.
            SqlHelper
                    .deleteDatabaseFiles(context.getDatabasePath("tabletposDB"));
            progressListener.showMessage(
                    context.getString(R.string.tabletpos_engine_db_cleared));
        }
    }

    @Override
    public void beforeDowngrade(SQLiteDatabase db, int oldVersion,
                                int newVersion) {
        super.beforeDowngrade(db, oldVersion, newVersion);
        progressListener.showMessage(context.getString(R.string.tabletpos_engine_please_save_backup));
        progressListener.execute(new BackupAction(oldVersion));
    }

    @Override
    public void checkDowngrade(SQLiteDatabase db, int oldVersion,
                               int newVersion) throws ConverterException {
        // Always throws, so any downgrade reaches handleDowngradeError and clears the database.
        throw new ConverterException(context.getString(R.string.tabletpos_engine_db_downgrade_on_start_error));
    }

    @Override
    public void handleDowngradeError(SQLiteDatabase db, int oldVersion,
                                     int newVersion, Throwable e) {
        super.handleDowngradeError(db, oldVersion, newVersion, e);
        upgradeFailed = true;
    }

    @Override
    public void initializeDatabase() {
        super.initializeDatabase();
        File dbFile = context.getDatabasePath("tabletposDB");
        // Existence is checked after the base initialization.
        boolean dbCreated = dbFile.exists();
        boolean databaseCreatedByService = PreferenceStore
                .getBoolean("DateBaseCreatedByServiceKkmActivities", false);

        if (createDemo) {
            // Demo creation is queued when no file exists yet or when the flag is set. For
            // example, demo mode with an existing file and the flag false queues nothing.
            if (!dbCreated || databaseCreatedByService) {
                progressListener.execute(new Action(Action.ActionType.CREATE_DEMO_DB));
            }
        }
        if (!createDemo && !dbCreated) {
            // Set only in non-demo mode when the file is new. A later start in demo mode then sees
            // true and queues CREATE_DEMO_DB even though the file exists.
            PreferenceStore.putBoolean2("DateBaseCreatedByServiceKkmActivities", true);
        }
    }
}
