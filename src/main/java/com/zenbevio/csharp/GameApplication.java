/*
 * Forwards attachBaseContext and onCreate to TyPlatform, each after the matching super call. It
 * then starts Bugly crash reporting with an app id read from the manifest.
 */
package com.zenbevio.csharp;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alritra.sdk.sdk_inter_layer.TyPlatform;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * The host Application. It passes the application hooks to TyPlatform, which registers for none
 * itself, and starts Bugly so NativeManager's crash calls reach a started reporter.
 */
public class GameApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super, so the base context is already attached when TyPlatform receives it.
        TyPlatform.getInstance().onAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TyPlatform.getInstance().onApplicationCreate(this);
        try {
            // The Bugly app id is the manifest meta-data "bugly_app_id".
            String appId = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("bugly_app_id");
            // The third argument turns Bugly's debug mode off.
            CrashReport.initCrashReport(this, appId, false);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("GameApplication", "Bugly init failed", e);
        }
    }
}
