/*
 * Empties one table by deleting every row, while the table and its structure are kept.
 */
package ru.obvonex.tabletpos.engine.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ru.obvonex.tabletpos.engine.database.migrations.ConverterException;

public class DeleteAll implements MigrationStep {
	private String tableName;
	
	public DeleteAll (String tableName) {
		this.tableName = tableName;
	}
	@Override
	public void execute(SQLiteDatabase db) throws ConverterException {
		Log.d("TabletPOS", "call " + this.getClass().toString() + ".execute(" + db + ")");
		Log.d("TabletPOS", "tableName: " + this.tableName);
		
		// A null where clause makes SQLiteDatabase.delete remove all rows; the returned count is
		// only logged.
		int count = db.delete(this.tableName, null, null);
		Log.d("TabletPOS", "Deleted " + count + " rows");
		
		Log.d("TabletPOS", "finish " + this.getClass().toString() + ".execute(" + db + ")");
	}

}
