/*
 * Opens the log database logDB at schema version 1, creating it from the tabletpos_db_log raw SQL
 * script. On an upgrade or downgrade it changes no schema; it shows a notice through the
 * ActionExecutor and sets needsConversion, and convertLogFile then deletes the database files. The
 * flag is set only inside the open callbacks and lives only in this instance, so convertLogFile
 * has an effect only when called on the same helper after the database has been opened.
 */
package ru.obvonex.tabletpos.engine.db.log;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.IOException;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.task.ActionExecutor;

public class LogDatabaseHelper extends SQLiteOpenHelper {

    private Context context;
    private ActionExecutor notifier;
    private boolean needsConversion = false;
    protected String convertMessage;

    public LogDatabaseHelper(Context ctx, ActionExecutor notifier) {
        super(ctx, "logDB", null, 1);
        this.context = ctx;
        this.notifier = notifier;
        // Loaded in the constructor because onUpgrade and onDowngrade show this text while the
        // database is being opened.
        loadConvertMessage();
    }

    private void loadConvertMessage() {
        this.convertMessage = this.context.getResources().getString(
                R.string.tabletpos_engine_log_will_be_convert);
    }
    
    @Override
    public void onCreate(SQLiteDatabase sqldb) {
        try {
            SqlHelper.executeScript(this.context, R.raw.tabletpos_db_log, sqldb);
            needsConversion = false;
        } catch (IOException e) {
            // A script failure is only printed, so the database can be left without its tables.
            e.printStackTrace();
        }
    }

    /**
     * вывести сообщение об обновлении лог файла
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqldb, int oldVersion, int newVersion) {
        this.notifier.showInfo(convertMessage);
        needsConversion = true;
    }

    /**
     * вывести сообщение об обновлении лог файла
     */
    @Override
    public void onDowngrade(SQLiteDatabase sqldb, int oldVersion, int newVersion) {
        this.notifier.showInfo(convertMessage);
        needsConversion = true;
    }

    // Удаляет файл базы журнала, если при открытии потребовалась конвертация
    public void convertLogFile() {
        if (needsConversion) {
            File dbFile = context.getDatabasePath("logDB");
            SqlHelper.deleteDatabaseFiles(dbFile);
        }
    }
}
