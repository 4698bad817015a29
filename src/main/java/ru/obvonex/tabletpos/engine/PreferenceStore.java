/*
 * Static wrapper around one SharedPreferences instance set by setPreferences, which must run
 * before any read or write. Writes use apply, so changes show in memory at once and reach disk
 * asynchronously.
 */
package ru.obvonex.tabletpos.engine;

import android.content.SharedPreferences;

public abstract class PreferenceStore {

    private static SharedPreferences preferences;

    public static void setPreferences(SharedPreferences preferences) {
        PreferenceStore.preferences = preferences;
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void putBoolean2(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void clear() {
        preferences.edit().clear().apply();
    }

}
