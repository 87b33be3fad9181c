/*
 * A shared static holder; it is null until ServerManager's first Application hook runs, and each
 * hook overwrites it.
 */
package com.alritra.sdk.sdk_inter_layer;

import android.app.Application;

/**
 * Holds the host Application for the GA SDK. ServerManager sets it from the Application hooks.
 */
public class GAAndroidLifecycleListener {
    public static Application sApp;
}
