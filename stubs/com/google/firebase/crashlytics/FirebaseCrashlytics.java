/*
 * Stand-in for Firebase Crashlytics, which this program reaches only through SDKAPI's extend
 * actions. Keys, logs, the user id and recorded exceptions are each written as one log line, tag
 * "FirebaseCrashlytics", instead of going into a crash report.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics sIns = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return sIns;
    }

    public void setCustomKey(String key, String value) {
        Log.i(TAG, "setCustomKey " + key + "=" + value);
    }

    public void recordException(Throwable throwable) {
        Log.i(TAG, "recordException " + Log.getStackTraceString(throwable));
    }

    public void log(String message) {
        Log.i(TAG, "log " + message);
    }

    public void setUserId(String identifier) {
        Log.i(TAG, "setUserId " + identifier);
    }
}
