/*
 * Deletes the rows of one table that match an optional where clause, with bound arguments set
 * through setWhere. Without a setWhere call the clause stays null and every row is deleted.
 */
package ru.obvonex.tabletpos.engine.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Arrays;

import ru.obvonex.tabletpos.engine.database.migrations.ConverterException;

import org.apache.commons.lang3.ArrayUtils;

public class DeleteQuery implements MigrationStep {
	
	private String whereClause;
	private String[] whereArgs;
	private String tableName;

	public DeleteQuery(String tableName) {
		this.tableName = tableName;
	}

	@Override
	public void execute(SQLiteDatabase db) throws ConverterException {
		Log.d("TabletPOS", "call " + this.getClass().toString() + ".execute(" + db + ")");
		Log.d("TabletPOS", "tableName: " + this.tableName);
		Log.d("TabletPOS", "Where: " + this.whereClause);
		Log.d("TabletPOS", "whereArgs: " + Arrays.toString(whereArgs));
		
		// Each "?" in the where clause is bound to the next whereArgs entry in order. The number
		// of deleted rows is logged but not checked.
		int count = db.delete(this.tableName, this.whereClause, this.whereArgs);
		Log.d("TabletPOS", "Deleted " + count + " rows");
		
		Log.d("TabletPOS", "finish " + this.getClass().toString() + ".execute(" + db + ")");
	}

	
	/**
	 * Returns this for chaining; the arguments array is cloned, so later edits by the caller do
	 * not affect the query.
	 */
	public DeleteQuery setWhere(String whereClause, String[] whereArgs) {
		this.whereClause = whereClause;
		this.whereArgs = ArrayUtils.clone(whereArgs);
		return this;
	}

}
