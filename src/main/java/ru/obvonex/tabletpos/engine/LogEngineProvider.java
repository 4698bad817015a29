/*
 * ContentProvider used only as a logging channel. A caller inserts ContentValues built by
 * buildValues, and insert forwards them to EventJournal.logEventDetailed with false as the last
 * argument. query and getType return null, delete and update report zero rows, and insert returns
 * a null Uri. onCreate gives EventJournal the context's resources.
 */
package ru.obvonex.tabletpos.engine;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;

public class LogEngineProvider extends ContentProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://ru.obvonex.tabletpos.logengineprovider");

	/**
	 * The three keys written here are the ones insert reads back, and the enum names are stored so
	 * that valueOf can restore them.
	 */
	public static ContentValues buildValues(LogLevel level, OperationType operationType, String message){
		ContentValues values = new ContentValues();
		values.put("LogLevel", level.name());
		values.put("OperationType", operationType.name());
		values.put("Message", message);
		return values;
	}

	@Override
	public boolean onCreate() {
		EventJournal.setResources(getContext().getResources());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// valueOf throws IllegalArgumentException for a name outside the enum and
		// NullPointerException for a missing key, so values should come from buildValues.
		EventJournal.logEventDetailed(LogLevel.valueOf(values.getAsString("LogLevel")),
				OperationType.valueOf(values.getAsString("OperationType")),
				values.getAsString("Message"),
				false);

		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
