/*
 * Wraps one private SharedPreferences file per Type, named from the enum in lower case, so
 * Type.DEVICE uses "nlogger_device". Values written here all go through putString, with ints and
 * longs as decimal text, so getString finds strings for them. apply() updates the in-memory values
 * at once and writes to disk in the background.
 */
package com.zenrerix.nlogger.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Key/value store of one kind, kept in the app's shared preferences "nlogger_&lt;type&gt;". Every value is
 * kept as a string.
 */
public abstract class Storage {
    public enum Type { APPLICATION, DEVICE, SESSION }

    protected final Context context;
    protected final SharedPreferences preferences;

    protected Storage(final Context context, final Type type) {
        this.context = context;
        // Locale.ROOT keeps the file name the same whatever the device's locale; locale-sensitive
        // lower-casing could change letters such as "I".
        preferences = context.getSharedPreferences("nlogger_" + type.name().toLowerCase(Locale.ROOT),
                Context.MODE_PRIVATE);
    }

    /**
     * The stored value, or "" when there is none.
     */
    public String get(final String key) {
        return get(key, "");
    }

    public String get(final String key, final String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void put(final String key, final String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void put(final String key, final int value) {
        put(key, String.valueOf(value));
    }

    public void put(final String key, final long value) {
        put(key, String.valueOf(value));
    }

    /**
     * One editor and one apply() for the whole map make the entries appear together; a null value
     * removes its key, as putString(key, null) does.
     */
    public void putAll(final Map<String, String> map) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    public Map<String, String> getAll() {
        Map<String, String> map = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            // String.valueOf turns any stored type into text.
            map.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return map;
    }
}
