/*
 * Gives subclasses typed string, boolean and int reads and writes on the app's default
 * SharedPreferences, which the constructor obtains once.
 */
package com.telletra.spb_android.utills;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BasePreferenceUtil {
    private SharedPreferences _sharedPreferences;

    protected BasePreferenceUtil(Context ctx) {
        _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /**
     * commit writes synchronously on the calling thread, so each put returns only after the value
     * is stored; the boolean and int overloads behave the same way.
     */
    protected void put(String key, String val) {
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        editor.putString(key, val);
        editor.commit();
    }

    protected String get(String key) {
        // Returns null when the key is absent, unlike the boolean and int getters, which take a
        // caller default.
        return _sharedPreferences.getString(key, null);
    }

    protected void put(String key, boolean val) {
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        editor.putBoolean(key, val);
        editor.commit();
    }

    protected boolean get(String key, boolean defVal) {
        return _sharedPreferences.getBoolean(key, defVal);
    }

    protected void put(String key, int val) {
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        editor.putInt(key, val);
        editor.commit();
    }

    protected int get(String key, int defVal) {
        return _sharedPreferences.getInt(key, defVal);
    }
}
