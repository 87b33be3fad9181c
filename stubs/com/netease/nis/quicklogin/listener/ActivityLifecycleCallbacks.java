/*
 * Stand-in for NetEase Yidun quicklogin (one-pass phone login), which no registry serves; see
 * QuickLogin.
 */
package com.netease.nis.quicklogin.listener;

import android.app.Activity;

/**
 * Lifecycle of the auth screen.
 */
public interface ActivityLifecycleCallbacks {
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);
}
