/*
 * Each instance opens the preferences file named "alritra_kv_" plus the store name, using
 * SDKWrapper's context. That context must therefore be set before construction.
 */
package com.alritra.gamesdk.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.alritra.gamesdk.api.SDKWrapper;

/**
 * A key-value store of its own, kept apart from every other store name.
 */
public class IsolationLocalKVReader {
    private final SharedPreferences mPreferences;

    public IsolationLocalKVReader(String storeName) {
        mPreferences = SDKWrapper.getInstance().getContext()
                .getSharedPreferences("alritra_kv_" + storeName, Context.MODE_PRIVATE);
    }

    public String read(String key) {
        // A missing key reads as "", the same as a stored empty string.
        return mPreferences.getString(key, "");
    }

    /**
     * The returned editor holds the change until its commit() or apply().
     */
    public SharedPreferences.Editor write(String key, String value) {
        return mPreferences.edit().putString(key, value);
    }
}
