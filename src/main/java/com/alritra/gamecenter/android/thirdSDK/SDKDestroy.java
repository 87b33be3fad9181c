/*
 * A plug-in that is told of exit and of activity destroy; DestroySDKs holds it by name.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;

import com.alritra.gamesdk.event.data.LoginEventData;

public interface SDKDestroy {
    void exit(LoginEventData.Login... extras);

    void onActivityDestroy(Activity activity);
}
