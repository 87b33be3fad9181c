/*
 * Host-facing static calls that start the ThinkingTracker with manifest settings and read back its
 * distinct id.
 */
package com.plugin.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.analytics.AppContextHolder;
import com.google.analytics.ThinkingTracker;
import com.plugins.lib.base.kotlin.AppUtil;

/**
 * Entry points of the analytics plugin for the host. AnalyticsBridge.init must have run first.
 */
public class AnalyticsControl {

    // TGA: the app key and server URL come from the manifest's meta-data; debug follows the
    // manifest's debuggable flag.
    public static void initTGA() {
        Context context = AppContextHolder.INSTANCE.getApp();
        // Example: a debuggable build sets FLAG_DEBUGGABLE, so the masked value is nonzero and
        // debug is true.
        boolean debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Either meta-data value is null when absent and is passed on as is.
        ThinkingTracker.INSTANCE.init(AppUtil.INSTANCE.getMetaString("ta_app_key"),
                AppUtil.INSTANCE.getMetaString("ta_server_url"), debug);
    }

    public static String getUserDistinctId() {
        return ThinkingTracker.INSTANCE.getDistinctId2();
    }
}
