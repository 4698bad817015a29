/*
 * Runs one caller-supplied SQL statement unchanged, for changes the other migration steps do not
 * cover.
 */
package ru.obvonex.tabletpos.engine.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class RawSqlStatement implements MigrationStep {
	private String script;

	public RawSqlStatement(String script) {
		super();
		this.script = script;
	}

	@Override
	public void execute(SQLiteDatabase db) {
		Log.d("TabletPOS", "call " + this.getClass().toString() + ".execute(" + db + ")");
		Log.d("TabletPOS", "script: " + this.script);
		// execSQL runs a single statement and returns no data, so the script should not be a
		// query.
		db.execSQL(this.script);
		Log.d("TabletPOS", "finish " + this.getClass().toString() + ".execute(" + db + ")");
	}
}
