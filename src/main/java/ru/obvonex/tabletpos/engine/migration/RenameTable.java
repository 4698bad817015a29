/*
 * Renames a table with ALTER TABLE ... RENAME TO; CreateTableStatement uses this step to move a
 * table aside before recreating it.
 */
package ru.obvonex.tabletpos.engine.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class RenameTable implements MigrationStep {
	private String oldName;
	private String newName;

	public RenameTable(String oldName, String newName) {
		this.oldName = oldName;
		this.newName = newName;
	}

	@Override
	public void execute(SQLiteDatabase db) {
		Log.d("TabletPOS", "call " + this.getClass().toString() + ".execute(" + db + ")");
		String sql = "ALTER TABLE %s RENAME TO %s";
		// The names are inserted without brackets or quotes, so "goods" and "goods_OLD" give
		// "ALTER TABLE goods RENAME TO goods_OLD".
		sql = String.format(sql, this.oldName, this.newName);
		Log.d("TabletPOS", "sql: " + sql);
		db.execSQL(sql);
		Log.d("TabletPOS", "finish " + this.getClass().toString() + ".execute(" + db + ")");
	}
}
