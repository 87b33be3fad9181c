/*
 * Sends a third-party login's sns id to the server through SDKSnsLogin and hands the outcome to a
 * LoginResultCallback, after an optional sns callback has seen it first.
 */
package com.alritra.gamecenter.android.third;

import android.os.Bundle;

import com.alritra.gamesdk.android.SDKSnsLogin;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.login.model.LoginResult;
import com.alritra.gamesdk.util.SDKLog;

import org.json.JSONObject;

/**
 * Server sns login for a third-party login started from the login pages. The result goes to
 * the pages instead of finishing the game's login directly.
 */
public class YDHttpService {

    /**
     * login must be the plain login of the pages (not an SDKDirectlyLogin), so SDKSnsLogin asks
     * the server. sns answers first, as it would to SDKSnsLogin: 18 goes on to callback, 17 means
     * sns has dealt with the result itself (e.g. WeChat starting a new auth).
     */
    public void processSnsId(Bundle extras, String wxAppId, String snsId, final String localSdkName,
                             final SDKCallBack.Sns sns, final LoginEventData.Login login,
                             final LoginResultCallback callback) {
        SDKSnsLogin.getIns().snsLogin(snsId, "", extras, new SDKCallBack.Sns() {
            @Override
            public int callback(int code, String msg) {
                SDKLog.d("processSnsId, " + localSdkName + ", code:" + code);
                // A null sns counts as 18, so the result goes straight to callback; a success
                // parses msg as a LoginResult, and a failure passes its code and info text.
                if (sns == null || sns.callback(code, msg) == 18) {
                    if (code == 0) {
                        callback.onSuc(new LoginResult().parse(msg));
                    } else {
                        callback.onFail(code, getInfo(msg), login);
                    }
                }
                // Always returns 17 to SDKSnsLogin, telling it this callback has handled the
                // result.
                return 17;
            }
        }, login);
    }

    /**
     * Reads result.info from a JSON reply: {"result":{"info":"x"}} gives x, and a reply without
     * that field or not JSON at all gives msg itself.
     */
    private static String getInfo(String msg) {
        try {
            return new JSONObject(msg).getJSONObject("result").optString("info", msg);
        } catch (Exception e) {
            return msg;
        }
    }

    public interface LoginResultCallback {
        void onSuc(LoginResult loginResult);

        void onFail(int loginCodeFailed, String errorMsg, LoginEventData.Login login);
    }
}
