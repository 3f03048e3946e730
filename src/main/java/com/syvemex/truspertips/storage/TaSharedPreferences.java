/*
 * Wraps one SharedPreferences file and an editor opened on it, giving typed getters that fall back
 * to the default and putters that commit synchronously and report success. Subclasses must call
 * setupEditor before anything else; until then every getter returns its default and every write
 * returns false without storing anything.
 */
package com.syvemex.truspertips.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * Base of the app's preference files: subclasses pick a file with setupEditor and read or write
 * through the typed helpers below. Every put commits at once.
 */
public class TaSharedPreferences {

    protected SharedPreferences preferences;
    /**
     * One editor is opened by setupEditor and reused by every write for the life of the object.
     */
    protected SharedPreferences.Editor editor;

    protected void setupEditor(String fileName, Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public String getString(String key, String defaultValue) {
        return preferences != null ? preferences.getString(key, defaultValue) : defaultValue;
    }

    public boolean putString(String key, String value) {
        // commit blocks until the value is written and returns false if the write fails; a missing
        // editor also gives false.
        return editor != null && editor.putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences != null ? preferences.getBoolean(key, defaultValue) : defaultValue;
    }

    public boolean putBoolean(String key, boolean value) {
        return editor != null && editor.putBoolean(key, value).commit();
    }

    public int getInt(String key, int defaultValue) {
        return preferences != null ? preferences.getInt(key, defaultValue) : defaultValue;
    }

    public boolean putInt(String key, int value) {
        return editor != null && editor.putInt(key, value).commit();
    }

    public long getLong(String key, long defaultValue) {
        return preferences != null ? preferences.getLong(key, defaultValue) : defaultValue;
    }

    public boolean putLong(String key, long value) {
        return editor != null && editor.putLong(key, value).commit();
    }

    public float getFloat(String key, float defaultValue) {
        return preferences != null ? preferences.getFloat(key, defaultValue) : defaultValue;
    }

    /**
     * The returned set may be the stored instance, so callers copy it before changing it, as
     * saveUsedAnonymousToken does.
     */
    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return preferences != null ? preferences.getStringSet(key, defaultValue) : defaultValue;
    }

    public boolean putStringSet(String key, Set<String> value) {
        return editor != null && editor.putStringSet(key, value).commit();
    }

    public boolean contains(String key) {
        return preferences != null && preferences.contains(key);
    }

    public boolean remove(String key) {
        // Removing a key that is not stored still commits and leaves the file as it was.
        return editor != null && editor.remove(key).commit();
    }

    public boolean clear() {
        // Removes every key in this file only; other preference files are left untouched.
        return editor != null && editor.clear().commit();
    }
}
