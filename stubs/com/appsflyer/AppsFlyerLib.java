/*
 * Stand-in for the AppsFlyer SDK (install attribution and ad-event reports), which this program
 * reaches only through SDKAPI. Each event is written as one log line, tag "AppsFlyer", with the
 * additional data last set; the AppsFlyer id is a random id kept in SharedPreferences.
 */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib sIns = new AppsFlyerLib();

    private volatile Map<String, Object> mAdditionalData = new HashMap<>();

    public static AppsFlyerLib getInstance() {
        return sIns;
    }

    public void logEvent(Context context, String name, Map<String, Object> values) {
        Log.i(TAG, "logEvent " + name + " " + new JSONObject(values) + " additionalData=" + new JSONObject(mAdditionalData));
    }

    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = preferences.getString("uid", "");
        if (uid.isEmpty()) {
            uid = UUID.randomUUID().toString();
            preferences.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void setAdditionalData(Map<String, Object> data) {
        mAdditionalData = new HashMap<>(data);
        Log.i(TAG, "setAdditionalData " + new JSONObject(mAdditionalData));
    }
}
