/*
 * Creates a new table from an ordered list of ColumnDefinition objects. addColumn calls collect
 * the columns, and execute joins their toSql clauses into one CREATE TABLE statement.
 */
package ru.obvonex.tabletpos.engine.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TableBuilder implements MigrationStep {
	
	private String tableName;
	private List<ColumnDefinition> columns;
	
	public TableBuilder(String tableName) {
		this.tableName = tableName;
		this.columns = new ArrayList<ColumnDefinition>();
	}
	
	/**
	 * Marked deprecated; it builds a ColumnDefinition from the separate arguments and delegates to
	 * the other overload.
	 */
	@Deprecated
	public TableBuilder addColumn(String columnName, String columnType,
			boolean primaryKey, boolean autoIncrement, boolean unique, 
			boolean notNull, String defaultValue) {
		return addColumn(new ColumnDefinition(columnName, columnType, primaryKey, autoIncrement, unique, notNull, defaultValue));
	}
	
	public TableBuilder addColumn(ColumnDefinition column) {
		this.columns.add(column);
		return this;
	}
	
	@Override
	public void execute(SQLiteDatabase db) {
		Log.d("TabletPOS", "call " + this.getClass().toString() + ".execute(" + db + ")");
		StringBuilder createTable = new StringBuilder();
		createTable.append("CREATE TABLE [");
		createTable.append(this.tableName);
		createTable.append("] (");
		
		// Columns appear in the order they were added, with ", " between them. For two columns the
		// result looks like "CREATE TABLE [goods] ([id] INTEGER PRIMARY KEY, [name] TEXT);".
		for (int i = 0; i < this.columns.size(); i++) {
			createTable.append(this.columns.get(i).toSql());
			if (i != (this.columns.size() - 1))
				createTable.append(", ");
		}
		
		createTable.append(");");
		Log.d("TabletPOS", "sql: " + createTable.toString());
		db.execSQL(createTable.toString());
		Log.d("TabletPOS", "finish " + this.getClass().toString() + ".execute(" + db + ")");
	}

}
