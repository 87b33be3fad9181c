/*
 * Lifecycle forwarding for a Unity host activity, which calls these static hooks from its own
 * lifecycle methods; the class keeps no state of its own.
 */
package com.alritra.sdk.sdk_inter_layer_unity;

import android.app.Activity;
import android.content.Intent;

import com.alritra.sdk.sdk_inter_layer.TyPlatform;

/**
 * Static entry points for the Unity host activity. Each call is passed unchanged to
 * TyPlatform.getInstance().
 */
public class UnityInterface {

    public static void onActivityCreate(Activity activity) {
        TyPlatform.getInstance().onActivityCreate(activity);
    }

    public static void onActivityStart(Activity activity) {
        TyPlatform.getInstance().onActivityStart(activity);
    }

    public static void onActivityResume(Activity activity) {
        TyPlatform.getInstance().onActivityResume(activity);
    }

    public static void onActivityPause(Activity activity) {
        TyPlatform.getInstance().onActivityPause(activity);
    }

    public static void onActivityStop(Activity activity) {
        TyPlatform.getInstance().onActivityStop(activity);
    }

    /**
     * Carries the new intent, which the activity's getIntent does not return unless the host calls
     * setIntent.
     */
    public static void onNewIntent(Activity activity, Intent intent) {
        TyPlatform.getInstance().onNewIntent(activity, intent);
    }

    /**
     * Takes the arguments of Activity.onActivityResult, so results of activities started for a
     * result can reach the platform.
     */
    public static void onResult(Activity activity, int requestCode, int resultCode, Intent data) {
        TyPlatform.getInstance().onResult(activity, requestCode, resultCode, data);
    }
}
