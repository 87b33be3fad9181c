/*
 * Saves the token of every successful login and uses it later for a silent login.
 * onApplicationCreate must run before any login for the token to be saved. login then reads the
 * token from its own preferences file, sends it to the server and reports through LoginListener.
 * hasToken tells whether a token was there to try.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.util.SDKLog;

import java.util.HashMap;

/**
 * Logs in again with the token of the last successful login, so a player who has not logged out
 * sees no login UI. Logout forgets the token.
 */
public class TokenLoginController {
    private static final String KEY_TOKEN = "token";

    public void onApplicationCreate(Application application) {
        // Every login that succeeds, whatever its way, leaves its token for the next start.
        SDKCallBacks.getIns().addLoginListener(new SDKCallBack.Login() {
            @Override
            public void callback(int code, String msg) {
                if (code == 0) {
                    // Stores SDKWrapper's token at the moment of the success callback; a later
                    // success overwrites it.
                    getPrefs().edit().putString(KEY_TOKEN, SDKWrapper.getInstance().getToken()).apply();
                }
            }
        });
    }

    public void onActivityCreate(Activity activity) {
    }

    public void login(LoginEventData.Login login, final LoginListener listener) {
        String token = getPrefs().getString(KEY_TOKEN, "");
        if (TextUtils.isEmpty(token)) {
            // No saved token (never logged in, or logged out) fails at once with hasToken false,
            // without a server call.
            listener.onFail(false, "no token");
            return;
        }
        // Null extras become an empty map for loginByToken.
        HashMap<String, String> extras = login.extras == null ? new HashMap<String, String>() : login.extras;
        LoginManager.getInstance().loginByToken(token, new SDKCallBack.Login() {
            @Override
            public void callback(int code, String resultStr) {
                SDKLog.d("TokenLoginController, loginByToken code:" + code);
                if (code == 0) {
                    // The listener hears of the success first, then the game's login listener gets
                    // code 1 with the server result.
                    listener.onSucc();
                    SDKCallBacks.getIns().getLoginListener().callback(1, resultStr);
                } else {
                    // A rejected token is dropped so the next login does not try it again; a
                    // network failure keeps it.
                    if (!ThirdSDKManager.getString("ty_sdk_net_error_3").equals(resultStr)) {
                        logout();
                    }
                    // hasToken is true here because a token was tried, whether or not it is kept.
                    listener.onFail(true, resultStr);
                }
            }
        }, extras, true);
    }

    public void logout() {
        getPrefs().edit().remove(KEY_TOKEN).apply();
    }

    private static SharedPreferences getPrefs() {
        return SDKWrapper.getInstance().getContext().getSharedPreferences("ty_sdk_yd_token", Context.MODE_PRIVATE);
    }

    public interface LoginListener {
        void onSucc();

        void onFail(boolean hasToken, String errorMsg);
    }
}
