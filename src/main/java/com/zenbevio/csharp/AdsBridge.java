/*
 * Static entry points the host calls on init and on activity lifecycle events; each one only
 * writes its argument to the log.
 */
package com.zenbevio.csharp;

import android.app.Activity;
import android.util.Log;

/**
 * Bridge from the host activity to the ad SDK. This build carries no ad SDK (AdReporter.hasAdSdk()
 * is false without com.plugin.sdk.AdController), so init and each lifecycle event are only logged.
 */
public class AdsBridge {
    /**
     * Codes passed to onLifeCycleEvent; they are logged as the raw number.
     */
    public static final int EVENT_TYPE_START = 1;
    public static final int EVENT_TYPE_RESUME = 2;
    public static final int EVENT_TYPE_PAUSE = 3;
    public static final int EVENT_TYPE_STOP = 4;
    public static final int EVENT_TYPE_DESTROY = 5;

    public static void init(Activity activity) {
        Log.i("AdsBridge", "init: no ad SDK in this build");
    }

    public static void onLifeCycleEvent(int type) {
        Log.i("AdsBridge", "onLifeCycleEvent: " + type);
    }
}
