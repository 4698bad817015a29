/*
 * Rebuilds a table under a new definition while keeping the data of the listed columns, by running
 * four other steps in a fixed order on the same database.
 */
package ru.obvonex.tabletpos.engine.migration;

import android.database.sqlite.SQLiteDatabase;

import org.apache.commons.lang3.ArrayUtils;

public class CreateTableStatement implements MigrationStep {
	private final String tableName;
	private final String[] columns;
	private final String createScript;

	public CreateTableStatement(String tableName, String createScript, String[] columns) {
		this.tableName = tableName;
		this.createScript = createScript;
		this.columns = ArrayUtils.clone(columns);
	}
	
	@Override
	public void execute(SQLiteDatabase db) {
		// For table "goods": rename it to "goods_OLD", run the create script, copy the columns
		// from "goods_OLD" into the new "goods", then drop "goods_OLD". The create script must
		// therefore create the original name.
		String oldTable = tableName + "_OLD";
		new RenameTable(tableName, oldTable).execute(db);
		new RawSqlStatement(createScript).execute(db);
		new CopyData(oldTable, tableName, columns).execute(db);
		new DropTableStatement(oldTable).execute(db);
	}

}
