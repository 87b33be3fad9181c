/*
 * Hooks called by ThirdSDKManager. The attach, application-create and activity-create calls reach
 * the plug-ins in its own list, while the resume, pause, configuration and activity-result calls
 * reach only the plug-ins registered in LifeSDKs.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.alritra.gamesdk.event.data.GameEventData;

/**
 * A plug-in that follows the whole application and activity lifecycle. It is registered in
 * LifeSDKs.
 */
public interface SDKLife {
    void onAttachBaseContext(Context base, Application application);

    void onApplicationCreate(Application application);

    void onActivityCreate(Activity activity);

    void onConfigurationChanged(Configuration newConfig);

    void onResume(Activity aty);

    void onPause(Activity aty);

    void onActivityResult(GameEventData.ActivityResult activityResult);
}
