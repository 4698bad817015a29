/*
 * Inserts a single row built from chained put calls and keeps the new row id, which later steps
 * read through getRowId.
 */
package ru.obvonex.tabletpos.engine.migration;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ru.obvonex.tabletpos.engine.database.migrations.ConverterException;

public class InsertQuery implements MigrationStep {
	
	private String tableName;
	/**
	 * Protected, so subclasses can also fill the values directly.
	 */
	protected ContentValues values;
	private long rowId;

	public InsertQuery(String tableName) {
		this.tableName = tableName;
		values = new ContentValues();
	}

	@Override
	public void execute(SQLiteDatabase db) throws ConverterException {
		Log.d("TabletPOS", "call " + this.getClass().toString() + ".execute(" + db + ")");
		Log.d("TabletPOS", "tableName: " + this.tableName);
		Log.d("TabletPOS", "ContentValues: " + this.values);
		
		// db.insert returns -1 when the row could not be inserted. That case is turned into a
		// ConverterException carrying the table name, so a failed insert stops this step instead
		// of passing silently.
		rowId = db.insert(tableName, null, values);
		if (rowId == -1)
			throw new ConverterException("Ошибка добавления записи в таблицу: " + tableName);
		
		Log.d("TabletPOS", "finish " + this.getClass().toString() + ".execute(" + db + ")");
	}
	
	public InsertQuery put(String name, String value) {
		this.values.put(name, value);
		return this;
	}
	
	public InsertQuery put(String name, int value) {
		this.values.put(name, value);
		return this;
	}
	
	public InsertQuery put(String name, long value) {
		this.values.put(name, value);
		return this;
	}
	
	/**
	 * Holds 0 until execute has inserted a row.
	 */
	public long getRowId() {
		return rowId;
	}
}
