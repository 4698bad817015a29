/*
 * Backs up the database before a schema change and restores that backup if the change fails.
 * attachView writes a zip next to the database and records success in backupCreated, so it must
 * run before the upgrade hooks. Either error handler sets restoreFailed. execute then deletes the
 * database files and unpacks the zip if one exists. reset deletes the zip and reports success only
 * when no failure was recorded. checkDowngrade always throws, so a downgrade is refused.
 */
package ru.obvonex.tabletpos.engine.db.upgrade;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import java.io.File;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.DatabaseBackupHelper;
import ru.obvonex.tabletpos.engine.SessionState;
import ru.obvonex.tabletpos.engine.database.migrations.ConverterException;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.task.BackupAction;

public class BackupUpgradeHandler extends DbUpgradeHandler {
    /**
     * True once the zip is written. It is cleared after a restore.
     */
    private boolean backupCreated;
    /**
     * Set by either error handler. It drives execute and the result of reset.
     */
    private boolean restoreFailed;

    public BackupUpgradeHandler(Context context, SessionState engine) {
        super(context, engine);

    }

    @Override
    public void attachView(Activity activity, TextView progressView) {
        super.attachView(activity, progressView);
        // The backup is taken as soon as a view attaches, before any conversion. Its result
        // decides whether the user is asked to save one.
        backupCreated = DatabaseBackupHelper.backup(context, context.getDatabasePath("tabletposDBBackup.zip").getPath());
    }

    @Override
    public void beforeUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.beforeUpgrade(db, oldVersion, newVersion);
        // Without an automatic backup, the user is prompted, and a BackupAction for the old
        // version is queued through the listener.
        if (!backupCreated) {
            progressListener.showMessage(context.getString(R.string.tabletpos_engine_please_save_backup));
            progressListener.execute(new BackupAction(oldVersion));
        }
    }

    @Override
    public void handleUpgradeError(SQLiteDatabase db, int oldVersion,
                                   int newVersion, Throwable e) {
        super.handleUpgradeError(db, oldVersion, newVersion, e);
        restoreFailed = true;
    }

    @Override
    public boolean reset() {
        // After a failure the zip is kept. Otherwise it is deleted, and the finished message is
        // shown.
        if (!restoreFailed) {
            deleteBackup();
            progressListener.showMessage(
                    context.getString(R.string.database_a_msg_restore_finished));
        }
        super.reset();
        // Returns false when a conversion failed, even though execute may already have restored
        // the backup.
        return !restoreFailed;
    }

    private void deleteBackup() {
        // The same path attachView wrote to.
        File backupDir = new File(
                context.getDatabasePath("tabletposDBBackup.zip").getPath());
        if (backupDir.exists()) {
            backupDir.delete();
        }
    }

    @Override
    public void execute() {
        if (restoreFailed) {
            // The old files are removed first, so the restore writes into an empty place. Without
            // a backup, the database is simply left cleared.
            SqlHelper
                    .deleteDatabaseFiles(context.getDatabasePath("tabletposDB"));
            if (backupCreated) {
                DatabaseBackupHelper.restore(context,
                        context.getDatabasePath("tabletposDBBackup.zip")
                                .getPath());
                // Cleared so a later execute does not unpack the same zip again.
                backupCreated = false;

                progressListener.showMessage(
                        context.getString(R.string.tabletpos_engine_db_revert));
            } else {
                progressListener.showMessage(
                        context.getString(R.string.tabletpos_engine_db_cleared));
            }
        }
    }

    @Override
    public void beforeDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.beforeUpgrade(db, oldVersion, newVersion);
        if (!backupCreated) {
            progressListener.showMessage(context.getString(R.string.tabletpos_engine_please_save_backup));
            progressListener.execute(new BackupAction(oldVersion));
        }
    }

    @Override
    public void checkDowngrade(SQLiteDatabase db, int oldVersion,
                               int newVersion) throws ConverterException {
        // Always throws, so no downgrade passes this check.
        throw new ConverterException(context.getString(R.string.tabletpos_engine_db_downgrade_on_restore_error));
    }

    @Override
    public void handleDowngradeError(SQLiteDatabase db, int oldVersion,
                                     int newVersion, Throwable e) {
        super.handleDowngradeError(db, oldVersion, newVersion, e);
        restoreFailed = true;
    }
}
