/*
 * A login plug-in, looked up by its name through LoginSDKs.
 */
package com.alritra.gamecenter.android.thirdSDK;

import com.alritra.gamesdk.event.data.LoginEventData;

public interface SDKLogin {
    void login(LoginEventData.Login extras);

    void switchLogin(LoginEventData.Login extras);
}
