/*
 * Logs in with a token cached in the "quick_login" preferences, and falls back to
 * QuickLoginActivity when no token is cached or the token login fails. onApplicationCreate
 * registers the instance under "quickLogin" for login and logout. login stores the request in
 * sCurrentLogin before trying the token. Both logout and a failed token login wipe the preferences
 * file.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alritra.gamecenter.android.activity.QuickLoginActivity;
import com.alritra.gamecenter.android.thirdSDK.manager.LoginSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LogoutSDKs;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.util.SDKLog;

public class QuickLoginSDK extends SDKBase implements SDKLogin, SDKLogout, SDKIdentifier {
    /**
     * Public and static, so other code can reach the request being served; each login call
     * overwrites it.
     */
    public static LoginEventData.Login sCurrentLogin;

    @Override
    public void onApplicationCreate(Application application) {
        super.onApplicationCreate(application);

        LoginSDKs.get().regist("quickLogin", this);
        LogoutSDKs.get().regist("quickLogin", this);
    }

    @Override
    public void onActivityCreate(Activity act) {
        super.onActivityCreate(act);
        SDKLog.d("registerReceiver ACTION_TEST done");
    }

    @Override
    public void login(LoginEventData.Login extras) {
        sCurrentLogin = extras;

        // A missing key yields an empty string, which TextUtils.isEmpty treats like null, so both
        // cases go straight to the activity.
        String token = getCacheToken();
        if (!TextUtils.isEmpty(token)) {
            LoginManager.getInstance().loginByToken(token, new SDKCallBack.Login() {
                @Override
                public void callback(int code, String info) {
                    // On success the info is parsed by QuickLoginActivity and forwarded to the
                    // login listener with code 1. Any non-zero code first clears the cached token,
                    // so the next login does not retry it, and then opens the activity.
                    if (code == 0) {
                        QuickLoginActivity.parseLoginResult(info);
                        SDKCallBacks.getIns().getLoginListener().callback(1, info);
                    } else {
                        clearToken();
                        Intent intent = new Intent(SDKWrapper.getInstance().getContext(), QuickLoginActivity.class);
                        SDKWrapper.getInstance().getAct().startActivity(intent);
                    }
                }

            }, extras.extras, true);

        } else {
            Intent intent = new Intent(SDKWrapper.getInstance().getContext(), QuickLoginActivity.class);
            SDKWrapper.getInstance().getAct().startActivity(intent);
        }
    }

    @Override
    public void switchLogin(LoginEventData.Login extras) {
    }

    private String getCacheToken() {
        SharedPreferences sp = SDKWrapper.getInstance().getContext().getSharedPreferences("quick_login", Context.MODE_PRIVATE);
        return sp.getString("token", "");
    }

    private void clearToken() {
        SharedPreferences sp = SDKWrapper.getInstance().getContext().getSharedPreferences("quick_login", Context.MODE_PRIVATE);
        // clear() removes every key in "quick_login", not only the token.
        sp.edit().clear().apply();
    }

    @Override
    public void logout() {
        clearToken();
    }
}
