/*
 * Turns each account request into a Bundle of form fields and posts it, through ApiHelper, to the
 * SDK server's base address plus a fixed path, returning the reply as an Observable of JSON.
 * Extras from callers are copied in first and the request's own fields are put after them, so a
 * fixed field replaces an extra of the same name. Callers such as LoginManager subscribe and read
 * the result field themselves.
 */
package com.alritra.gamesdk.login.network;

import android.app.Activity;
import android.os.Bundle;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.ApiHelper;
import com.alritra.gamesdk.event.data.ViewEventData;
import com.alritra.gamesdk.login.model.SnsInfo;

import org.json.JSONObject;

import java.util.Map;

import rx.Observable;

/**
 * The account requests of the game server. Every reply is delivered on the main thread.
 */
public class LoginNetMsgCenter {
    private static final LoginNetMsgCenter sIns = new LoginNetMsgCenter();

    public static LoginNetMsgCenter getInstance() {
        return sIns;
    }

    public Observable<JSONObject> requestVerifyCode(Activity activity, ViewEventData.LoginClick loginClick,
                                                    Map<String, String> extras) {
        Bundle params = toBundle(extras);
        params.putString("mobile", loginClick.account);
        params.putString("type", loginClick.typeVerifyCode);
        return post("sms/send", params);
    }

    public Observable<JSONObject> checkSmsVerifyCode(Activity activity, ViewEventData.LoginClick loginClick) {
        Bundle params = new Bundle();
        params.putString("mobile", loginClick.account);
        params.putString("code", loginClick.smsCode);
        return post("sms/check", params);
    }

    public Observable<JSONObject> loginByToken(String token, Map<String, String> extras) {
        Bundle params = toBundle(extras);
        params.putString("token", token);
        return post("login/token", params);
    }

    public Observable<JSONObject> requestGuestToken(String deviceId) {
        Bundle params = new Bundle();
        params.putString("device_id", deviceId);
        return post("login/guest", params);
    }

    public Observable<JSONObject> loginByPwd(String uid, String password) {
        Bundle params = new Bundle();
        params.putString("uid", uid);
        params.putString("password", password);
        return post("login/password", params);
    }

    public Observable<JSONObject> snsLogin(String snsId, String token2, Bundle extras) {
        // Copied so that the caller's Bundle is not changed by the added fields.
        Bundle params = extras == null ? new Bundle() : new Bundle(extras);
        params.putString("sns_id", snsId);
        params.putString("token2", token2);
        return post("sns/login", params);
    }

    public Observable<JSONObject> checkSns(SnsInfo snsInfo) {
        return post("sns/check", snsParams(snsInfo));
    }

    public Observable<JSONObject> bindSns(SnsInfo snsInfo, String uid) {
        // snsParams already copies the info's extras, so adding uid and token here leaves snsInfo
        // unchanged.
        Bundle params = snsParams(snsInfo);
        params.putString("uid", uid);
        // The bind also sends the token of the user currently stored in the SDK.
        params.putString("token", SDKWrapper.getInstance().getToken());
        return post("sns/bind", params);
    }

    private static Bundle snsParams(SnsInfo snsInfo) {
        Bundle params = snsInfo.extras == null ? new Bundle() : new Bundle(snsInfo.extras);
        params.putString("sns_id", snsInfo.snsId);
        return params;
    }

    /**
     * A null map gives an empty Bundle, so callers may pass null extras.
     */
    private static Bundle toBundle(Map<String, String> extras) {
        Bundle params = new Bundle();
        if (extras != null) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                params.putString(entry.getKey(), entry.getValue());
            }
        }
        return params;
    }

    private static Observable<JSONObject> post(String path, Bundle params) {
        // The path is appended as it stands, so the server base must end with a separator; for
        // example, a base of host/api/ gives host/api/login/token.
        return ApiHelper.getInstance().post(SDKWrapper.getInstance().getServer() + path, params, true);
    }
}
