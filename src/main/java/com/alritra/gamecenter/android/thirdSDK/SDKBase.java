/*
 * Gives plug-ins empty lifecycle hooks; ThirdSDKManager calls onApplicationCreate and then
 * onActivityCreate on every listed plug-in that extends this class.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;

/**
 * Base of the plug-ins that ThirdSDKManager creates. Each plug-in registers itself with the
 * managers it serves in onApplicationCreate.
 */
public class SDKBase {

    public void onApplicationCreate(Application application) {
    }

    public void onActivityCreate(Activity act) {
    }
}
