/*
 * Copies every row from one table into another, moving only the listed columns. The same
 * comma-joined column list is used both as the INSERT target and in the SELECT, so each name has
 * to exist in both tables.
 */
package ru.obvonex.tabletpos.engine.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class CopyData implements MigrationStep {
	private final String sourceTable;
	private final String destTable;
	private final String[] columns;

	public CopyData(String sourceTable, String destTable, String[] columns) {
		this.sourceTable = sourceTable;
		this.destTable = destTable;
		// Cloned, so later changes to the caller's array do not change the copied columns; a null
		// array stays null.
		this.columns = ArrayUtils.clone(columns);
	}
	
	@Override
	public void execute(SQLiteDatabase db) {
		Log.d("TabletPOS", "call " + this.getClass().toString() + ".execute(" + db + ")");
		String columnNames = StringUtils.join(this.columns, ", ");
		String query = "INSERT INTO [%s] (%s) " +
				"SELECT %s " +
				"FROM [%s]";
		query = String.format(query, this.destTable, columnNames, columnNames, this.sourceTable);
		Log.d("TabletPOS", "sql: " + query);
		db.execSQL(query);
		Log.d("TabletPOS", "finish " + this.getClass().toString() + ".execute(" + db + ")");
	}

}
