/*
 * Base for steps run around a database schema change. It builds on InitStep's context and
 * progressListener. The before hooks do nothing here. runMigration hands the work to
 * DatabaseConverter, and the error handlers report the exception message through showMessage and
 * showInfo. Subclasses add backup, prompts or refusal. engine is the SessionState cleared after a
 * conversion or restore.
 */
package ru.obvonex.tabletpos.engine.db.upgrade;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.SessionState;
import ru.obvonex.tabletpos.engine.database.migrations.ConverterException;
import ru.obvonex.tabletpos.engine.database.migrations.DatabaseConverter;
import ru.obvonex.tabletpos.engine.ui.InitStep;

public abstract class DbUpgradeHandler extends InitStep {
    private SessionState engine;

    public DbUpgradeHandler(Context context, SessionState engine) {
        super(context);
        this.engine = engine;
    }

    public void beforeUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void runMigration(SQLiteDatabase db, int oldVersion, int newVersion) throws ConverterException {
        // A new converter is made per call and reports progress to the same listener.
        DatabaseConverter converter = new DatabaseConverter(context, progressListener);
        converter.upgrade(db, oldVersion, newVersion);
    }

    public void handleUpgradeError(SQLiteDatabase db, int oldVersion, int newVersion, Throwable e)  {
        // The exception message is put into the localized error text and shown in both places.
        String errorMessage = context.getString(R.string.tabletpos_engine_db_convert_error, e.getMessage());
        progressListener.showMessage(errorMessage);
        progressListener.showInfo(errorMessage);
    }

    public void resumeEngine(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Null-safe, and it clears only a loaded session.
        if (engine != null && engine.isLoaded()) {
            engine.clear();
        }
    }

    public void beforeDowngrade(SQLiteDatabase db, int oldVersion,
                                int newVersion) {

    }

    public abstract void checkDowngrade(SQLiteDatabase db, int oldVersion,
                                        int newVersion) throws ConverterException;

    public void handleDowngradeError(SQLiteDatabase db, int oldVersion,
                                     int newVersion, Throwable e) {
        progressListener.showMessage(e.getMessage());
        progressListener.showInfo(e.getMessage());
    }

    public void finishRestore(SQLiteDatabase db, int oldVersion, int newVersion) {
        SessionState engine = this.engine;
        // No null check here, unlike resumeEngine, so engine must be non-null before this is
        // called.
        engine.clear();
    }
}
