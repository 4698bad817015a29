package ru.obvonex.tabletpos.engine.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.db.upgrade.DbUpgradeHandler;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;

public class DbOpenHelper extends SQLiteOpenHelper {

	private Context context;
	private DbUpgradeHandler migrations;

	public DbOpenHelper(Context context, DbUpgradeHandler migrations) {
		// SQLiteOpenHelper compares 4008000 with the stored version to choose onCreate, onUpgrade
		// or onDowngrade.
		super(context, "tabletposDB", null, 4008000);
		this.context = context;
		this.migrations = migrations;
	}

	@SuppressLint("NewApi")
	@Override
	public void onConfigure(SQLiteDatabase db) {
		// SQLiteOpenHelper.onConfigure exists only from API 16, so the super call is skipped on
		// older devices.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			super.onConfigure(db);
		}
		// Keeps temporary tables and indices in memory.
		db.execSQL("PRAGMA temp_store = MEMORY");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			SqlHelper.executeScript(context, R.raw.tabletpos_db, db);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// Foreign key enforcement is set per connection, so it runs on every open, only for
		// writable databases.
		if (!db.isReadOnly()) {
			db.execSQL("PRAGMA foreign_keys=ON;");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("TabletPOS", "call DBHelper.onUpgrade(" + db + ", " + oldVersion + ", " + newVersion + ")");
		migrations.beforeUpgrade(db, oldVersion, newVersion);

		try {

			migrations.runMigration(db, oldVersion, newVersion);

		} catch (Throwable e) {

			// Any Throwable from the migration goes to handleUpgradeError rather than out of
			// onUpgrade.
			migrations.handleUpgradeError(db, oldVersion, newVersion, e);

		} finally {

			// Runs after the migration in every case, even when handleUpgradeError throws.
			migrations.resumeEngine(db, oldVersion, newVersion);

		}
		Log.d("TabletPOS", "finish DBHelper.onUpgrade");
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("TabletPOS", "call DBHelper.onDowngrade(" + db + ", " + oldVersion + ", " + newVersion + ")");
		migrations.beforeDowngrade(db, oldVersion, newVersion);

		try {

			// Same sequence as onUpgrade: errors from checkDowngrade go to handleDowngradeError,
			// and finishRestore runs in every case.
			migrations.checkDowngrade(db, oldVersion, newVersion);

		} catch (Throwable e) {

			migrations.handleDowngradeError(db, oldVersion, newVersion, e);

		} finally {

			migrations.finishRestore(db, oldVersion, newVersion);

		}
		Log.d("TabletPOS", "finish DBHelper.onDowngrade");
	}


}
