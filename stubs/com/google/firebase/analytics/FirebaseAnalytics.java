/*
 * Stand-in for Firebase Analytics, which this program reaches only through SDKAPI. Each event is
 * written as one log line, tag "FirebaseAnalytics", with the default parameters last set under
 * its own.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sIns;

    private volatile Bundle mDefaultParameters = new Bundle();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sIns == null) {
            sIns = new FirebaseAnalytics();
        }
        return sIns;
    }

    public void logEvent(String name, Bundle params) {
        Bundle all = new Bundle(mDefaultParameters);
        if (params != null) {
            all.putAll(params);
        }
        Log.i(TAG, "logEvent " + name + " " + toJson(all));
    }

    /**
     * Here the property is only logged and never added to later logEvent lines, unlike Firebase,
     * which attaches each user property to the events logged after it is set.
     */
    public void setUserProperty(String name, String value) {
        Log.i(TAG, "setUserProperty " + name + "=" + value);
    }

    public void setDefaultEventParameters(Bundle params) {
        mDefaultParameters = params == null ? new Bundle() : new Bundle(params);
        Log.i(TAG, "setDefaultEventParameters " + toJson(mDefaultParameters));
    }

    private static JSONObject toJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                json.put(key, bundle.get(key));
            } catch (Exception e) {
                Log.w(TAG, e);
            }
        }
        return json;
    }
}
