/*
 * Connects the yidunlogin login method to the plug-in system. One object registers as the login,
 * logout and extend plug-in, and forwards the lifecycle, login, logout and command calls to the
 * shared YiDunLogin.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;

import com.alritra.gamecenter.android.third.YiDunLogin;
import com.alritra.gamecenter.android.thirdSDK.manager.ExtendSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LoginSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LogoutSDKs;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.LoginEventData;

/**
 * The "yidunlogin" plug-in: token first, then the saved users, one-pass or SMS code login. Every
 * call is handed to YiDunLogin.
 */
public class YiDunLoginSDK extends SDKBase implements SDKLogin, SDKLogout, SDKExtend {
    public static final String sdkName = "yidunlogin";

    @Override
    public void onApplicationCreate(Application application) {
        // Registered under one name in three managers, so validateLoginType accepts "yidunlogin"
        // only after this has run. It is not put in LifeSDKs or DestroySDKs, so resume, pause and
        // destroy do not reach it.
        LoginSDKs.get().regist(sdkName, this);
        LogoutSDKs.get().regist(sdkName, this);
        ExtendSDKs.get().regist(sdkName, this);
        YiDunLogin.ins().onApplicationCreate(application);
    }

    @Override
    public void onActivityCreate(Activity act) {
        YiDunLogin.ins().onActivityCreate(act);
    }

    @Override
    public void login(LoginEventData.Login extras) {
        // Uses the SDK's current activity.
        YiDunLogin.ins().login(SDKWrapper.getInstance().getAct(), extras);
    }

    @Override
    public void switchLogin(LoginEventData.Login extras) {
    }

    @Override
    public void logout() {
        YiDunLogin.ins().logout();
    }

    @Override
    public void command(LoginEventData.Login login) {
        YiDunLogin.ins().command(login);
    }
}
