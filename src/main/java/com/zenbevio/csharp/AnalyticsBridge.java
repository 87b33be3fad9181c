/*
 * Static hooks the host calls from its activity; only init does any work, storing the Application
 * and then registering the session callbacks.
 */
package com.zenbevio.csharp;

import android.app.Activity;

import com.google.analytics.AppContextHolder;
import com.google.analytics.SessionTracker;

/**
 * Starts analytics from the activity. Sessions are counted from the activity callbacks that
 * SessionTracker receives, so the lifecycle calls below have nothing more to do.
 */
public class AnalyticsBridge {

    // Runs after the activity's onCreate and before its onStart, so its first start is counted.
    public static void init(Activity activity) {
        // Must come first, so later reads through AppContextHolder.getApp find the Application
        // already set.
        AppContextHolder.INSTANCE.setApp(activity.getApplication());
        SessionTracker.INSTANCE.registerActivityCallbacks();
    }

    public static void onStart() {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void onStop() {
    }

    public static void onDestroy() {
    }
}
