/*
 * Reads one column from a table, optionally filtered by a where clause, and collects every value
 * as a string in a list. The caller reads that list through getValues after execute.
 */
package ru.obvonex.tabletpos.engine.migration;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.obvonex.tabletpos.engine.database.migrations.ConverterException;

import org.apache.commons.lang3.ArrayUtils;

public class SelectQuery implements MigrationStep {
	/**
	 * The format uses positional arguments: 1 is the column, 2 the table and 3 the where clause,
	 * so "name", "goods" and "id = ?" give "SELECT name FROM goods WHERE id = ?".
	 */
	private static String SELECT_ALL_FORMAT = "SELECT %1$s FROM %2$s";
	private static String SELECT_WHERE_FORMAT = SELECT_ALL_FORMAT + " WHERE %3$s";
	private String where;
	private String[] whereArgs;
	
	private String tableName;
	private String columnName;
	
	private List<String> values = new ArrayList<String>();

	public SelectQuery(String columnName, String tableName) {
		this.tableName = tableName;
		this.columnName = columnName;
	}

	@Override
	public void execute(SQLiteDatabase db) throws ConverterException {
		Log.d("TabletPOS", "call " + this.getClass().toString() + ".execute(" + db + ")");
		Log.d("TabletPOS", "tableName: " + this.tableName);
		Log.d("TabletPOS", "columnName: " + this.columnName);
		Log.d("TabletPOS", "where: " + this.where);
		Log.d("TabletPOS", "whereArgs: " + Arrays.toString(whereArgs));
		
		// Cleared first, so running the same step again replaces the earlier results instead of
		// adding to them.
		values.clear();
		
		Cursor cursor = null;
		try {
			// An empty where string is treated like null: all rows are selected and the arguments
			// are not passed.
			if (this.where == null || this.where.isEmpty())
				cursor = db.rawQuery(String.format(SELECT_ALL_FORMAT, columnName, tableName), null);
			else
				cursor = db.rawQuery(String.format(SELECT_WHERE_FORMAT, columnName, tableName, this.where), whereArgs);
			
			// Places the cursor before the first row, so the first moveToNext lands on row 0.
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				values.add(cursor.getString(cursor.getColumnIndex(columnName)));
			}
		} catch (Throwable e) {
			// Any error while querying or reading is rethrown as a ConverterException naming the
			// table, without the original exception attached.
			throw new ConverterException("Ошибка чтения данных из таблицы: " + tableName);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	
		Log.d("TabletPOS", "finish " + this.getClass().toString() + ".execute(" + db + ")");
	}
	
	public SelectQuery setWhere(String where, String[] whereArgs) {
		this.where = where;
		this.whereArgs = ArrayUtils.clone(whereArgs);
		return this;
	}
	
	public List<String> getValues() {
		return values;
	}
}
