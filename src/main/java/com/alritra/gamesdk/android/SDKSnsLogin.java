/*
 * Sends an sns login to the server through LoginNetMsgCenter and routes the result. cb decides
 * first; then LoginManager either parses the login or reports a failure, with the login request
 * passed along.
 */
package com.alritra.gamesdk.android;

import android.os.Bundle;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.LoginResult;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * Logs in with a channel's sns id, such as "wx.v2:<code>", "wx.refresh:<token>" or a one-pass
 * token. cb hears the server's reply first and returns 18 to let the login finish here (success
 * completes it, any other code fails it) or 17 when it has dealt with the reply itself.
 */
public class SDKSnsLogin {
    private static final SDKSnsLogin sIns = new SDKSnsLogin();

    public static SDKSnsLogin getIns() {
        return sIns;
    }

    public void snsLogin(String snsId, String token2, Bundle params, SDKCallBack.Sns cb) {
        // Same as the method below with no login request, so the server is always asked.
        snsLogin(snsId, token2, params, cb, null);
    }

    /**
     * An SDKDirectlyLogin only wants the sns id: it gets it through onGetSnsIdSuc, and the server
     * is not asked.
     */
    public void snsLogin(String snsId, String token2, Bundle params, final SDKCallBack.Sns cb,
                         final LoginEventData.Login login) {
        // The direct case returns before any network call, and the weixin_appId extra is passed
        // along with the id.
        if (login instanceof LoginEventData.SDKDirectlyLogin) {
            ((LoginEventData.SDKDirectlyLogin) login).onGetSnsIdSuc(snsId, params.getString("weixin_appId"), params, cb);
            return;
        }
        LoginNetMsgCenter.getInstance().snsLogin(snsId, token2, params).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                String msg = SDKWrapper.getInstance().getStringData("ty_sdk_net_error_3");
                // cb gets CODE_NET_ERROR and the network error text; only an answer of 18 makes
                // this a failed login here.
                if (cb.callback(LoginManager.CODE_NET_ERROR, msg) == 18) {
                    LoginManager.getInstance().loginFailed(LoginManager.CODE_NET_ERROR, msg, login);
                }
            }

            @Override
            public void onNext(JSONObject json) {
                LoginResult result = new LoginResult().parse(json.toString());
                // cb sees the code and the raw JSON before anything else happens; for example,
                // code 0 with an answer of 17 leaves the login to cb.
                if (cb.callback(result.getCode(), result.getJson()) != 18) {
                    return;
                }
                if (result.getCode() == 0) {
                    // On success, the same JSON goes to LoginManager, with null as the third
                    // argument.
                    LoginManager.getInstance().parseLoginResult(SDKWrapper.getInstance().getContext(),
                            result.getJson(), null, login);
                } else {
                    // Any non-zero code fails the login with the server's info text.
                    LoginManager.getInstance().loginFailed(result.getCode(), result.getInfo(), login);
                }
            }
        });
    }
}
