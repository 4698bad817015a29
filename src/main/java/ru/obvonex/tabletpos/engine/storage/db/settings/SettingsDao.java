/*
 * Stores name-value settings in the SETTINGS table and serves them as a SettingsSource. matches
 * writes one setting as an update-or-insert inside a nested transaction, and getEntries reads
 * every row back as KeyValuePair objects. clear deletes all rows in its own nested transaction.
 */
package ru.obvonex.tabletpos.engine.storage.db.settings;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ru.obvonex.tabletpos.engine.model.setting.KeyValuePair;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.settings.SettingsSource;

public class SettingsDao implements SettingsSource {

    protected TransactionManager db;

    public SettingsDao(TransactionManager db) {
        this.db = db;
    }

    @Override
    public boolean matches(String name, String value) {
        boolean result = true;
        this.db.beginNestedTransaction();
        SQLiteDatabase database = this.db.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("NAME", name);
        values.put("VALUE", value);
        // Update-or-insert by name. When no row has this NAME, the update changes 0 rows and the
        // values are inserted instead. An insert returning -1 skips markNestedSuccessful and makes
        // the method return false. An update touching one or more rows counts as success.
        if (database.update("SETTINGS", values, "NAME = ?", new String[] { name }) == 0) {
            if (database.insert("SETTINGS", null, values) != -1L) {
                this.db.markNestedSuccessful();
            }
            else {
                result = false;
            }
        }
        else {
            this.db.markNestedSuccessful();
        }

        // Reached on every path. Only the successful paths called markNestedSuccessful before it.
        this.db.endNestedTransaction();

        return result;
    }

    @Override
    public List<KeyValuePair> getEntries() {
        SQLiteDatabase database = this.db.getReadableDatabase();
        List<KeyValuePair> result = new ArrayList<KeyValuePair>();
        Cursor cursor = database.rawQuery("select * from SETTINGS", null);

        try {
            // An empty table skips the loop and returns an empty list. The cursor is closed in the
            // finally block either way.
            boolean hasElement = cursor.moveToFirst();

            if (hasElement) {
                int indexName = cursor.getColumnIndex("NAME");
                int indexValue = cursor.getColumnIndex("VALUE");

                while (hasElement) {
                    result.add(
                        new KeyValuePair(
                            cursor.getString(indexName),
                            cursor.getString(indexValue)
                        )
                    );
                    hasElement = cursor.moveToNext();
                }
            }
        }
        finally {
            cursor.close();
        }

        return result;
    }

    public boolean clear() {
        boolean result = true;

        this.db.beginNestedTransaction();

        // Any exception while deleting is logged and reported as false. endNestedTransaction still
        // runs in finally, without the success mark.
        try {
            SQLiteDatabase database = db.getWritableDatabase();
            database.delete("SETTINGS", null, null);
            this.db.markNestedSuccessful();
        }
        catch (Exception ex) {
            Log.e("TabletPOS", ex.getMessage());
            result = false;
        }
        finally {
            this.db.endNestedTransaction();
        }

        return result;
    }
}
