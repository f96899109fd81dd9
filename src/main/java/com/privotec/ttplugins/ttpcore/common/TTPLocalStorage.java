/*
 * Wraps the app's private SharedPreferences file named TTPLocalStorage. Every instance made on the
 * same app opens that same file, so a value written through one instance is read through another.
 */
package com.privotec.ttplugins.ttpcore.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The plugins' values kept from one launch to the next.
 */
public class TTPLocalStorage {
    private final SharedPreferences mPreferences;

    public TTPLocalStorage(Context context) {
        mPreferences = context.getSharedPreferences("TTPLocalStorage", Context.MODE_PRIVATE);
    }

    /**
     * Null for a missing key.
     */
    public String getString(String key) {
        return mPreferences.getString(key, null);
    }

    public void setString(String key, String value) {
        // apply updates the in-memory values at once and writes them to disk later, so a read
        // right after the call already sees the new value.
        mPreferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void delete(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
