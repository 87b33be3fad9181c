/*
 * Wraps one named, private preferences file for string reads and writes, opened once in the
 * constructor.
 */
package com.plugins.lib.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in one private SharedPreferences file. put returns the editor, so the caller
 * decides when to apply.
 */
public class SharedPreferencesUtils {
    private final SharedPreferences preferences;

    public SharedPreferencesUtils(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String get(String key, String def) {
        return preferences.getString(key, def);
    }

    public SharedPreferences.Editor put(String key, String value) {
        // Each call starts a new editor, so separate puts each need their own apply unless further
        // puts are chained on the returned editor.
        return preferences.edit().putString(key, value);
    }
}
