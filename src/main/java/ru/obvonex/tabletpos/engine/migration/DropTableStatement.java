/*
 * Removes a table and all its rows with a DROP TABLE statement.
 */
package ru.obvonex.tabletpos.engine.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DropTableStatement implements MigrationStep {
	private String tableName;

	public DropTableStatement(String tableName) {
		super();
		this.tableName = tableName;
	}

	@Override
	public void execute(SQLiteDatabase db) {
		Log.d("TabletPOS", "call " + this.getClass().toString() + ".execute(" + db + ")");
		// No IF EXISTS is added, so a missing table makes execSQL throw a SQLException out of this
		// step.
		String sql = "DROP TABLE " + this.tableName;
		Log.d("TabletPOS", "sql: " + sql);
		db.execSQL(sql);
		Log.d("TabletPOS", "finish " + this.getClass().toString() + ".execute(" + db + ")");
	}

}
