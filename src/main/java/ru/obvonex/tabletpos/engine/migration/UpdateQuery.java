/*
 * Updates the rows of one table that match an optional where clause, setting the values given
 * through put, and can check how many rows changed.
 */
package ru.obvonex.tabletpos.engine.migration;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Arrays;

import ru.obvonex.tabletpos.engine.database.migrations.ConverterException;

import org.apache.commons.lang3.ArrayUtils;

public class UpdateQuery implements MigrationStep {
	
	private String whereClause;
	private String[] whereArgs;
	private String tableName;
	protected ContentValues values;
	/**
	 * -1 means no check is made; any other value is the exact row count that execute requires.
	 */
	private int expectedRows = -1;
	
	public UpdateQuery(String tableName) {
		this.tableName = tableName;
		values = new ContentValues();
	}

	@Override
	public void execute(SQLiteDatabase db) throws ConverterException {
		Log.d("TabletPOS", "call " + this.getClass().toString() + ".execute(" + db + ")");
		Log.d("TabletPOS", "tableName: " + this.tableName);
		Log.d("TabletPOS", "ContentValues: " + this.values);
		Log.d("TabletPOS", "Where: " + this.whereClause);
		Log.d("TabletPOS", "whereArgs: " + Arrays.toString(whereArgs));
		
		int rowsAffected = db.update(tableName, values, this.whereClause, this.whereArgs);
		// With expectedRows 1 and a where clause that matches two rows, rowsAffected is 2 and a
		// ConverterException is thrown. The update has already been applied by the time the
		// exception is thrown.
		if (expectedRows != -1 && rowsAffected != expectedRows)
			throw new ConverterException("Ошибка обновления: неверное количество обновленных записей. "
					+ "Ожидалось " + expectedRows + "; обновилось " + rowsAffected);
		Log.d("TabletPOS", "finish " + this.getClass().toString() + ".execute(" + db + ")");
	}
	
	/**
	 * Without this call the where clause is null and every row in the table is updated.
	 */
	public UpdateQuery setWhere(String whereClause, String[] whereArgs) {
		this.whereClause = whereClause;
		this.whereArgs = ArrayUtils.clone(whereArgs);
		return this;
	}
	
	public UpdateQuery put(String name, String value) {
		this.values.put(name, value);
		return this;
	}
	
	public UpdateQuery put(String name, int value) {
		this.values.put(name, value);
		return this;
	}

	public UpdateQuery put(String name, boolean value) {
		this.values.put(name, value);
		return this;
	}


	public UpdateQuery setExpectedRows(int expectedRows) {
		this.expectedRows = expectedRows;
		return this;
	}
}
