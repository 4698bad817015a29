/*
 * Adds one column to an existing table as a migration step, rendering the column clause through
 * ColumnDefinition.toSql and running it as an ALTER TABLE ... ADD COLUMN statement.
 */
package ru.obvonex.tabletpos.engine.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class AddColumn implements MigrationStep {
	
	private String tableName;
	private ColumnDefinition column;
	
	public AddColumn(String tableName, ColumnDefinition column) {
		this.tableName = tableName;
		this.column = column;
	}
	
	/**
	 * Builds a plain column: primary key, autoincrement and unique are forced off, so toSql emits
	 * only the bracketed name, the type, an optional NOT NULL and an optional DEFAULT.
	 */
	public AddColumn(String tableName, String columnName, String columnType, boolean notNull, String defaultValue) {
		this.tableName = tableName;
		this.column = new ColumnDefinition(columnName, columnType);
		this.column.setPrimaryKey(false);
		this.column.setAutoIncrement(false);
		this.column.setUnique(false);
		this.column.setNotNull(notNull);
		this.column.setDefaultValue(defaultValue);
	}

	@Override
	public void execute(SQLiteDatabase db) {
		Log.d("TabletPOS", "call " + this.getClass().toString() + ".execute(" + db + ")");
		
		String sql = "ALTER TABLE %s ADD COLUMN %s";
		sql = String.format(sql, this.tableName, this.column.toSql());
		Log.d("TabletPOS", "sql: " + sql);
		db.execSQL(sql);
		
		Log.d("TabletPOS", "finish " + this.getClass().toString() + ".execute(" + db + ")");
	}
}
