/*
 * A single static hook that receives the activity being created; it keeps no reference to the
 * activity and returns at once.
 */
package com.zenbevio.csharp;

import android.app.Activity;
import android.util.Log;

/**
 * Bridge from the host activity to a lock-screen module. This build carries none, so the call is
 * only logged.
 */
public class LockScreenBride {

    public static void onActivityCreate(Activity activity) {
        Log.i("LockScreenBride", "onActivityCreate: no lock-screen module in this build");
    }
}
