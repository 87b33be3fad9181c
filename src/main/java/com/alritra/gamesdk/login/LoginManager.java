/*
 * Coordinates every login path of the SDK. Each entry point first calls begin, then gets a result
 * either from a LoginNetMsgCenter request or from a login plug-in in LoginSDKs. The results
 * converge on finishSucc or finishFailed and from there on parseLoginResult or loginFailed, which
 * store the user, answer and clear the pending callback, and tell the listeners. mPending is the
 * only shared state, read and written only inside the synchronized begin and takePending. The
 * singleton is built eagerly, so its THIRD_LOGIN subscription exists from the class's first use.
 */
package com.alritra.gamesdk.login;

import android.content.Context;

import com.alritra.gamecenter.android.thirdSDK.SDKDestroy;
import com.alritra.gamecenter.android.thirdSDK.SDKLogin;
import com.alritra.gamecenter.android.thirdSDK.SDKLogout;
import com.alritra.gamecenter.android.thirdSDK.manager.DestroySDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LoginSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LogoutSDKs;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.event.data.ViewEventData;
import com.alritra.gamesdk.login.model.LoginResult;
import com.alritra.gamesdk.login.model.TokenResult;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.util.SDKLog;

import org.json.JSONObject;

import java.util.HashMap;

import rx.Subscriber;

/**
 * Runs the logins and keeps the pending one. The first login request's callback is pending until
 * the login succeeds (it hears 0 and the login JSON) or fails (code and info). A request made while
 * another is pending gets its own answer, and its success also completes the pending login. Login
 * listeners hear 0 on success, -1 on cancel (code 5), 1 on any other failure and 3 on logout.
 */
public class LoginManager {
    /**
     * Compared against login types and proxy names to pick the guest login, and sent as the
     * sdk_login_channel_type extra of a guest token login.
     */
    public static final String GUEST = "tyGuest";
    public static final String DEFAULT_LOGIN_TYPE = "yidunlogin";
    /**
     * The code for any failed connection; loginFailed turns it into 1 for the listeners.
     */
    public static final int CODE_NET_ERROR = 1;
    private static final int CODE_CANCEL = 5;

    private static final LoginManager sIns = new LoginManager();

    /**
     * The callback waiting for the outcome of the login, null when no login is pending;
     * takePending clears it, so it is answered at most once.
     */
    private SDKCallBack.Login mPending;

    public static LoginManager getInstance() {
        return sIns;
    }

    private LoginManager() {
        // A third-party login from the login pages goes to the plug-in that its proxy name names.
        EventBus.subscribe("THIRD_LOGIN", new EventHandler<LoginEventData.SDKDirectlyLogin>() {
            @Override
            public void call(LoginEventData.SDKDirectlyLogin login) {
                String name = login.getProxySdkName();
                // The guest login is served here and not by a plug-in: guestLogin hands the token
                // back through onGetToken.
                if (GUEST.equals(name)) {
                    guestLogin(login, null);
                } else {
                    LoginSDKs.get().getSDK(name).login(login);
                }
            }
        });
    }

    /**
     * Makes cb the pending login when none is, and returns the callback that needs its own answer:
     * null when cb is the pending one.
     */
    private synchronized SDKCallBack.Login begin(SDKCallBack.Login cb) {
        // Passing the current pending callback again keeps it pending instead of treating it as a
        // second request. Example: A starts, so A becomes pending and null is returned; B starts
        // while A waits and gets B back, so B hears its own answer and, if it succeeds, A hears it
        // too.
        if (mPending == null || mPending == cb) {
            mPending = cb;
            return null;
        }
        return cb;
    }

    public void loginByType(String type, SDKCallBack.Login cb) {
        SDKLog.i("loginByType:" + type);
        SDKCallBack.Login own = begin(cb);
        // The guest login needs no plug-in: the server issues the token for this device id.
        if (GUEST.equals(type)) {
            guestLogin(null, own);
            return;
        }
        SDKLogin sdk = LoginSDKs.get().getSDK(type);
        if (sdk == null) {
            // With own null, the pending callback and the listeners hear code 1 through
            // loginFailed.
            finishFailed(own, 1, "unknown login type:" + type);
            return;
        }
        LoginEventData.Login login = new LoginEventData.Login();
        login.sdkName = type;
        login.extras = new HashMap<>();
        // From here the plug-in drives the login; nothing in this method answers cb.
        sdk.login(login);
    }

    public void loginByToken(String token, final SDKCallBack.Login cb) {
        final SDKCallBack.Login own = begin(cb);
        loginByToken(token, new SDKCallBack.Login() {
            @Override
            public void callback(int code, String msg) {
                // On success parseLoginResult has already completed the login, because
                // reportedByCaller is false, so own, when set, needs only its own answer. A
                // failure goes through finishFailed like every other path.
                if (code != 0) {
                    finishFailed(own, code, msg);
                } else if (own != null) {
                    own.callback(0, msg);
                }
            }
        }, null, false);
    }

    public void loginByPwd(String uid, String password, SDKCallBack.Login cb) {
        final SDKCallBack.Login own = begin(cb);
        LoginNetMsgCenter.getInstance().loginByPwd(uid, password).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                finishFailed(own, CODE_NET_ERROR, netErrorText());
            }

            @Override
            public void onNext(JSONObject json) {
                // A code of 0 without a token leaves loginInfo null and counts as a failure.
                LoginResult result = new LoginResult().parse(json.toString());
                if (result.getCode() == 0 && result.loginInfo != null) {
                    finishSucc(own, result.getJson());
                } else {
                    finishFailed(own, result.getCode(), result.getInfo());
                }
            }
        });
    }

    public void loginByVerifyCode(String mobile, String code, SDKCallBack.Login cb) {
        final SDKCallBack.Login own = begin(cb);
        ViewEventData.LoginClick click = new ViewEventData.LoginClick();
        click.account = mobile;
        click.smsCode = code;
        // The SMS check answers with a token, which is then logged in like any other token login.
        LoginNetMsgCenter.getInstance().checkSmsVerifyCode(null, click).subscribe(new TokenSubscriber() {
            @Override
            void onToken(String token) {
                loginByTokenThenFinish(token, own, null);
            }

            @Override
            void onFail(int code, String info) {
                finishFailed(own, code, info);
            }
        });
    }

    /**
     * Checks the token with the server and answers cb with (0, login JSON) or (code, info); a
     * failed connection answers the "ty_sdk_net_error_3" text. With reportedByCaller false a
     * success also completes the login; every caller outside the SDK reports it itself.
     */
    public void loginByToken(String token, final SDKCallBack.Login cb, HashMap<String, String> extras,
                             final boolean reportedByCaller) {
        LoginNetMsgCenter.getInstance().loginByToken(token, extras).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                SDKLog.e("loginByToken, " + e.getMessage(), e);
                cb.callback(CODE_NET_ERROR, netErrorText());
            }

            @Override
            public void onNext(JSONObject json) {
                LoginResult result = new LoginResult().parse(json.toString());
                if (result.getCode() == 0 && result.loginInfo != null) {
                    // With reportedByCaller true the caller, such as finishSucc, completes the
                    // login, so parseLoginResult must not also run here.
                    if (!reportedByCaller) {
                        parseLoginResult(SDKWrapper.getInstance().getContext(), result.getJson(), null, null);
                    }
                    cb.callback(0, result.getJson());
                } else {
                    cb.callback(result.getCode(), result.getInfo());
                }
            }
        });
    }

    /**
     * The guest login: a token for this device from the server. An SDKDirectlyLogin gets the token
     * through onGetToken and logs in itself.
     */
    private void guestLogin(final LoginEventData.SDKDirectlyLogin directLogin, final SDKCallBack.Login own) {
        LoginNetMsgCenter.getInstance().requestGuestToken(SDKWrapper.getInstance().getDeviceId())
                .subscribe(new TokenSubscriber() {
                    @Override
                    void onToken(String token) {
                        // A direct login from THIRD_LOGIN takes the token and finishes on its own;
                        // both its success and its failure bypass the pending callback here.
                        if (directLogin != null) {
                            directLogin.onGetToken(token);
                        } else {
                            HashMap<String, String> extras = new HashMap<>();
                            // Marks the token login as a guest login for the server.
                            extras.put("sdk_login_channel_type", GUEST);
                            loginByTokenThenFinish(token, own, extras);
                        }
                    }

                    @Override
                    void onFail(int code, String info) {
                        if (directLogin != null) {
                            directLogin.onGetSnsIdFail(code, info);
                        } else {
                            finishFailed(own, code, info);
                        }
                    }
                });
    }

    /**
     * reportedByCaller is true because finishSucc runs parseLoginResult; with false the login
     * would be completed twice, the second time with no pending callback left.
     */
    private void loginByTokenThenFinish(String token, final SDKCallBack.Login own, HashMap<String, String> extras) {
        loginByToken(token, new SDKCallBack.Login() {
            @Override
            public void callback(int code, String msg) {
                if (code == 0) {
                    finishSucc(own, msg);
                } else {
                    finishFailed(own, code, msg);
                }
            }
        }, extras, true);
    }

    private void finishSucc(SDKCallBack.Login own, String json) {
        // A separate request hears its success first; parseLoginResult then stores the user and
        // answers the pending login and the listeners with the same JSON.
        if (own != null) {
            own.callback(0, json);
        }
        parseLoginResult(SDKWrapper.getInstance().getContext(), json, null, null);
    }

    /**
     * A request of its own hears its failure alone; the pending login stays open for another try.
     */
    private void finishFailed(SDKCallBack.Login own, int code, String msg) {
        if (own != null) {
            own.callback(code, msg);
        } else {
            // With no separate request, the failure belongs to the pending login itself, so that
            // login is ended and the listeners are told.
            loginFailed(code, msg, null);
        }
    }

    /**
     * Completes the login with a successful login result: keeps uid and token, then answers the
     * pending callback and the login listeners with (0, json).
     */
    public void parseLoginResult(Context context, String json, Object unused, LoginEventData.Login login) {
        // Parsed again because this public entry takes raw JSON; a refusal, or a reply without a
        // token, goes to loginFailed with its code and info.
        LoginResult result = new LoginResult().parse(json);
        if (result.getCode() != 0 || result.loginInfo == null) {
            loginFailed(result.getCode(), result.getInfo(), login);
            return;
        }
        // The user is set before any callback or listener runs.
        SDKWrapper.getInstance().setUser(result.loginInfo.uid, result.loginInfo.token);
        SDKCallBack.Login pending = takePending();
        if (pending != null) {
            pending.callback(0, json);
        }
        notifyListeners(0, json);
    }

    /**
     * An SDKDirectlyLogin hears the failure through onGetSnsIdFail. Otherwise the pending callback
     * gets (code, msg) and the listeners -1 for a cancel (code 5), else 1.
     */
    public void loginFailed(int code, String msg, LoginEventData.Login login) {
        SDKLog.i("loginFailed, code:" + code + ", msg:" + msg);
        // A direct login's failure goes only to that request; the pending login and the listeners
        // are left untouched.
        if (login instanceof LoginEventData.SDKDirectlyLogin) {
            ((LoginEventData.SDKDirectlyLogin) login).onGetSnsIdFail(code, msg);
            return;
        }
        SDKCallBack.Login pending = takePending();
        if (pending != null) {
            pending.callback(code, msg);
        }
        // An unreadable reply, which LoginResult gives code -1, also reaches the listeners as 1.
        notifyListeners(code == CODE_CANCEL ? -1 : 1, msg);
    }

    /**
     * Every logout plug-in logs out, the listeners hear 3, and the user is forgotten.
     */
    public void logout() {
        for (SDKLogout sdk : LogoutSDKs.get().getAll()) {
            sdk.logout();
        }
        // Listeners hear 3 while the old user is still set; the user is cleared only afterwards.
        notifyListeners(3, "logout");
        SDKWrapper.getInstance().setUser("", "");
    }

    /**
     * Clears what one channel keeps for its next login, such as WeChat's refresh token.
     */
    public void logout(String channel) {
        SDKLogout logout = LogoutSDKs.get().getSDK(channel);
        // A channel may have a logout plug-in, a destroy plug-in, both or neither; each missing
        // one is skipped.
        if (logout != null) {
            logout.logout();
        }
        SDKDestroy destroy = DestroySDKs.get().getSDK(channel);
        if (destroy != null) {
            destroy.exit();
        }
    }

    /**
     * The login under way goes on with the alritra login pages instead of its channel.
     */
    public void switchAlritra() {
        LoginEventData.Login login = new LoginEventData.Login();
        login.sdkName = DEFAULT_LOGIN_TYPE;
        login.extras = new HashMap<>();
        // The login is handed to the plug-in registered as DEFAULT_LOGIN_TYPE, with a fresh empty
        // extras map.
        LoginSDKs.get().getSDK(DEFAULT_LOGIN_TYPE).login(login);
    }

    /**
     * Reads and clears in one synchronized step, so two racing completions cannot both answer the
     * same callback.
     */
    private synchronized SDKCallBack.Login takePending() {
        SDKCallBack.Login pending = mPending;
        mPending = null;
        return pending;
    }

    private static void notifyListeners(int code, String msg) {
        // Listeners hear only completions of the login itself: its successes, the pending login's
        // failures and logouts.
        for (SDKCallBack.Login listener : SDKCallBacks.getIns().getLoginListeners()) {
            listener.callback(code, msg);
        }
    }

    private static String netErrorText() {
        return SDKWrapper.getInstance().getStringData("ty_sdk_net_error_3");
    }

    /**
     * Reads a token reply; a refusal or a failed connection goes to onFail.
     */
    private abstract static class TokenSubscriber extends Subscriber<JSONObject> {
        abstract void onToken(String token);

        abstract void onFail(int code, String info);

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            // The exception is only logged; onFail gets CODE_NET_ERROR and the ty_sdk_net_error_3
            // text.
            SDKLog.e(e.getMessage(), e);
            onFail(CODE_NET_ERROR, netErrorText());
        }

        @Override
        public void onNext(JSONObject json) {
            TokenResult result = new TokenResult().parse(json.toString());
            // A reply counts as a token only with code 0 and a non-empty token; anything else,
            // even a reply with code 0, reaches onFail with the reply's code and info.
            if (result.getCode() == 0 && result.token != null && !result.token.isEmpty()) {
                onToken(result.token);
            } else {
                onFail(result.getCode(), result.getInfo());
            }
        }
    }
}
