/*
 * Forwards the host's Application and Activity lifecycle both to SDKWrapper, which keeps the
 * current Application and Activity, and to ThirdSDKManager, which passes it on to the plug-ins.
 * init stores the client id, app id and server settings in SDKWrapper. Later calls (login, verify
 * codes, reports, dialogs) read their Context, Activity and server from SDKWrapper, so the
 * lifecycle hooks and init must run before them. Login and pay requests are handed to LoginManager
 * and PayManager, and ReplySubscriber turns LoginNetMsgCenter replies into callback codes. Reports
 * go straight to AppsFlyer and Firebase, and thirdExtend serves a few actions itself and sends the
 * rest to every extend plug-in.
 */
package com.alritra.gamesdk.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alritra.component.oaid.IOaidGetter;
import com.alritra.component.oaid.Oaid;
import com.alritra.component.oaid.OaidGetterManager;
import com.alritra.gamecenter.android.thirdSDK.SDKExtend;
import com.alritra.gamecenter.android.thirdSDK.SDKLogin;
import com.alritra.gamecenter.android.thirdSDK.manager.ExtendSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LoginSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.event.data.GameEventData;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.event.data.ViewEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.SnsInfo;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.model.InitParam;
import com.alritra.gamesdk.pay.PayManager;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.util.SDKLog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

/**
 * The SDK's entry for the game: lifecycle, init, login, pay, channel accounts and reports.
 */
public class SDKAPI {
    /**
     * The one shared instance; the constructor is private, so getIns is the only way to reach it.
     */
    private static final SDKAPI sIns = new SDKAPI();

    public static SDKAPI getIns() {
        return sIns;
    }

    private SDKAPI() {
    }

    /**
     * Stores the Application before the plug-ins get the call, so SDKWrapper.getContext already
     * answers while they set up.
     */
    public void onAttachBaseContext(Context base, Application application) {
        SDKWrapper.getInstance().setApplication(application);
        ThirdSDKManager.getIns().onAttachBaseContext(base, application);
    }

    /**
     * Stores the Application again, so it is set even when only this hook is forwarded.
     */
    public void onApplicationCreate(Application application) {
        SDKWrapper.getInstance().setApplication(application);
        ThirdSDKManager.getIns().onApplicationCreate(application);
    }

    /**
     * Create, start and resume each make the given activity the current one in SDKWrapper. Dialogs
     * and verify-code requests use that activity.
     */
    public void onActivityCreate(Activity activity) {
        SDKWrapper.getInstance().setAct(activity);
        ThirdSDKManager.getIns().onActivityCreate(activity);
    }

    public void onActivityStart(Activity activity) {
        SDKWrapper.getInstance().setAct(activity);
    }

    public void onActivityRestart(Activity activity) {
    }

    public void onActivityResume(Activity activity) {
        SDKWrapper.getInstance().setAct(activity);
        ThirdSDKManager.getIns().onResume(activity);
    }

    public void onActivityPause(Activity activity) {
        ThirdSDKManager.getIns().onPause(activity);
    }

    public void onActivityStop(Activity activity) {
    }

    /**
     * Plug-ins are told first, while the activity is still current. The activity is then cleared
     * only if it is still the current one, so destroying an older activity after a newer one has
     * resumed keeps the newer one.
     */
    public void onActivityDestroy(Activity activity) {
        ThirdSDKManager.getIns().onActivityDestroy(activity);
        if (SDKWrapper.getInstance().getAct() == activity) {
            SDKWrapper.getInstance().setAct(null);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ThirdSDKManager.getIns().onActivityResult(
                new GameEventData.ActivityResult(activity, requestCode, resultCode, data));
    }

    /**
     * clientId and appId are always overwritten, and appId is stored as text through
     * String.valueOf. The activity, server URL and server list replace the held values only when
     * given. Without a server URL, the log line shows the fallback from the "ty_server_url"
     * setting.
     */
    public void init(InitParam param) {
        SDKWrapper wrapper = SDKWrapper.getInstance();
        // A null activity leaves the one set by the lifecycle hooks in place.
        if (param.activity != null) {
            wrapper.setAct(param.activity);
        }
        wrapper.setClientId(param.clientId);
        wrapper.setAppId(String.valueOf(param.appId));
        if (!TextUtils.isEmpty(param.serverUrl)) {
            wrapper.setServer(param.serverUrl);
        }
        if (param.serverList != null) {
            wrapper.setServerList(param.serverList);
        }
        SDKLog.i("init, server:" + wrapper.getServer());
    }

    /**
     * Takes effect on the next getServer call. That call adds a trailing "/" when it is missing,
     * and an empty value falls back to the "ty_server_url" setting.
     */
    public void updateServer(String serverUrl) {
        SDKWrapper.getInstance().setServer(serverUrl);
    }

    /**
     * The first URL of the list becomes the server; an empty list keeps the current one.
     */
    public void updateServer(List<String> serverUrls) {
        // The caller's list is stored itself, not copied, so later changes the caller makes show
        // up in getServerList.
        SDKWrapper.getInstance().setServerList(serverUrls);
        if (!serverUrls.isEmpty()) {
            SDKWrapper.getInstance().setServer(serverUrls.get(0));
        }
    }

    /**
     * All four login paths forward to LoginManager with the caller's callback unchanged.
     */
    public void loginByType(String type, SDKCallBack.Login callback) {
        LoginManager.getInstance().loginByType(type, callback);
    }

    public void loginByToken(String token, SDKCallBack.Login callback) {
        LoginManager.getInstance().loginByToken(token, callback);
    }

    public void loginByPwd(String uid, String password, SDKCallBack.Login callback) {
        LoginManager.getInstance().loginByPwd(uid, password, callback);
    }

    public void loginByVerifyCode(String mobile, String code, SDKCallBack.Login callback) {
        LoginManager.getInstance().loginByVerifyCode(mobile, code, callback);
    }

    /**
     * Answers (0, reply, info) once the server has sent the code, else (code, reply, info).
     */
    public void requestLoginVerifyCode(String mobile, final SDKCallBack<JSONObject> callback) {
        // The request is described as a login-click view event: typeVerifyCode is "login" and the
        // account is the phone number.
        ViewEventData.LoginClick click = new ViewEventData.LoginClick();
        click.typeVerifyCode = "login";
        click.account = mobile;
        // Uses the current activity from SDKWrapper. The answer arrives through ReplySubscriber:
        // callback gets the envelope code, the whole reply as data and the info text, and on a
        // failed connection the data is null.
        LoginNetMsgCenter.getInstance().requestVerifyCode(SDKWrapper.getInstance().getAct(), click, null)
                .subscribe(new ReplySubscriber() {
                    @Override
                    void onReply(int code, String info, JSONObject json) {
                        callback.call(code, json, info);
                    }
                });
    }

    public void logout() {
        LoginManager.getInstance().logout();
    }

    public void logout(String channel) {
        LoginManager.getInstance().logout(channel);
    }

    /**
     * Asks the channel's login plug-in for the user's sns id without logging in with it.
     */
    public void getSnsInfo(String channel, final SDKCallBack<SnsInfo> callback) {
        // An unknown channel is answered at once with code 1, and no plug-in is called.
        SDKLogin sdk = LoginSDKs.get().getSDK(channel);
        if (sdk == null) {
            callback.call(1, null, "unknown channel:" + channel);
            return;
        }
        // The overrides pass the sns id, or the failure, straight to the caller instead of going
        // on with a login. The Sns argument is not used.
        LoginEventData.SDKDirectlyLogin login = new LoginEventData.SDKDirectlyLogin(null) {
            @Override
            public void onGetSnsIdFail(int code, String msg) {
                callback.call(code, null, msg);
            }

            @Override
            public void onGetSnsIdSuc(String snsId, String wxAppId, Bundle extras, SDKCallBack.Sns sns) {
                callback.call(0, new SnsInfo(snsId, wxAppId, extras), "");
            }
        };
        // The plug-in is told which channel it acts for, and extras starts as an empty map rather
        // than null.
        login.setProxySdkName(channel);
        login.extras = new HashMap<>();
        sdk.login(login);
    }

    /**
     * Answers (0, reply JSON) with the server's "exist" flag for the sns id, or (1, text) when the
     * server can't be reached.
     */
    public void checkSnsInfo(SnsInfo snsInfo, final SDKCallBack.Base1 callback) {
        LoginNetMsgCenter.getInstance().checkSns(snsInfo).subscribe(new ReplySubscriber() {
            @Override
            void onReply(int code, String info, JSONObject json) {
                // json is null only when onError ran, so every reply that arrives counts as code 0
                // whatever its envelope says. For example, a reply whose result.code is 5 still
                // answers (0, that reply as JSON text).
                callback.callback(json == null ? code : 0, json == null ? info : json.toString());
            }
        });
    }

    public void bindBySnsId(SnsInfo snsInfo, String uid, final SDKCallBack.Base1 callback) {
        LoginNetMsgCenter.getInstance().bindSns(snsInfo, uid).subscribe(new ReplySubscriber() {
            @Override
            void onReply(int code, String info, JSONObject json) {
                // Passes the envelope code and info as they are: -1 and "" when the reply has no
                // result object, and the network-error code and text when the request failed.
                callback.callback(code, info);
            }
        });
    }

    /**
     * Answers the OAID when a getter gives one, else this install's own device id.
     */
    public void getDeviceId(final SDKCallBack.Base1 callback) {
        // The fallback id is read first, on the calling thread, so it is ready for both branches.
        // Reading it may create and save a new id.
        final String deviceId = SDKWrapper.getInstance().getDeviceId();
        IOaidGetter getter = OaidGetterManager.getInstance().getOaidGetter();
        // Without an OAID getter, the answer comes at once on the caller's thread.
        if (getter == null) {
            callback.callback(0, deviceId);
            return;
        }
        getter.getOaid(SDKWrapper.getInstance().getContext(), new Oaid.AppIdsUpdater() {
            @Override
            public void onIdsAvalid(final boolean ok, final String oaid, String vaid, String aaid, String errMsg) {
                // The answer is posted to the main looper, so the caller hears it on the main
                // thread whatever thread the getter called back on. The code is always 0, and a
                // failed or empty OAID falls back to the device id.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(0, ok && !TextUtils.isEmpty(oaid) ? oaid : deviceId);
                    }
                });
            }
        });
    }

    /**
     * The Firebase crash actions and the SKU list are served here; every other action goes to all
     * extend plug-ins, each of which answers only its own.
     */
    public void thirdExtend(String json, SDKCallBack.Extend callback) {
        JSONObject obj;
        try {
            // JSON that can't be parsed is read as an empty object. action is then "", so the call
            // falls to the default branch and every extend plug-in gets the raw text.
            obj = new JSONObject(json);
        } catch (Exception e) {
            obj = new JSONObject();
        }
        String action = obj.optString("action");
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        switch (action) {
            case "ACTION_GET_SKU_DETAILS_LIST":
                // The SKU list is answered through PayManager with the caller's callback, so this
                // case returns without the generic reply at the end.
                PayManager.getIns().getSkuDetailsList(callback);
                return;
            case "setFirebaseCrashCustomKey":
                crashlytics.setCustomKey(obj.optString("key"), obj.optString("value"));
                break;
            case "reportFirebaseCrashException":
                // The report becomes one Exception whose message joins the parts; for example,
                // name "E", message "m" and stackTrace "at x" give "E: m\nat x". The Exception's
                // own stack trace is the one captured here, not the game's.
                crashlytics.recordException(new Exception(obj.optString("name") + ": "
                        + obj.optString("message") + "\n" + obj.optString("stackTrace")));
                break;
            case "reportFirebaseCrashLog":
                crashlytics.log(obj.optString("message"));
                break;
            case "setFirebaseCrashUserIdentifier":
                crashlytics.setUserId(obj.optString("identifier"));
                break;
            default:
                // Each plug-in gets its own event carrying the raw JSON and the caller's callback.
                // This method never calls callback itself, so any answer comes only from the
                // plug-ins.
                for (SDKExtend sdk : ExtendSDKs.get().getAll()) {
                    LoginEventData.Login login = new LoginEventData.Login();
                    login.thirdExtendInfo = json;
                    login.extend = callback;
                    sdk.command(login);
                }
                return;
        }
        // Only the four Crashlytics actions reach this line; each answers (0, action name) right
        // after the call to Crashlytics returns.
        callback.callback(0, action);
    }

    /**
     * All three pay entry points and the deliver listener go to PayManager with the caller's
     * callback unchanged.
     */
    public void charge(PayEventData.PayReq payReq, SDKCallBack.Base1 callback) {
        PayManager.getIns().charge(payReq, callback);
    }

    public void payNew(PayEventData.PayData payData, PayType payType, SDKCallBack.Base1 callback) {
        PayManager.getIns().payNew(payData, payType, callback);
    }

    public void pay(String productId, String productName, int productCount, int gameId,
                    SDKCallBack.Base1 callback, String gameOrderId, HashMap<String, String> extra) {
        PayManager.getIns().pay(productId, productName, productCount, gameId, callback, gameOrderId, extra);
    }

    public void setLocalDeliverListener(SDKCallBack.Base1 listener) {
        PayManager.getIns().setLocalDeliverListener(listener);
    }

    public void appsFlyerEventReport(String eventName, HashMap<String, String> params) {
        // The String map is copied into a Map<String, Object> for AppsFlyer, so params must not be
        // null.
        AppsFlyerLib.getInstance().logEvent(SDKWrapper.getInstance().getContext(), eventName,
                new HashMap<String, Object>(params));
    }

    public void getAppsFlyerDeviceId(SDKCallBack.Base1 callback) {
        // Answers synchronously with code 0 and whatever UID AppsFlyer returns for the SDK's
        // context.
        callback.callback(0, AppsFlyerLib.getInstance().getAppsFlyerUID(SDKWrapper.getInstance().getContext()));
    }

    public void setAppsFlyerCommonParam(HashMap<String, String> params) {
        AppsFlyerLib.getInstance().setAdditionalData(new HashMap<String, Object>(params));
    }

    public void firebaseEventReport(String eventName, HashMap<String, String> params) {
        // Every value goes into the Bundle as a string, so Firebase receives no numeric parameters
        // from this path.
        FirebaseAnalytics.getInstance(SDKWrapper.getInstance().getContext()).logEvent(eventName, toBundle(params));
    }

    public void setFirebaseUserProperty(HashMap<String, String> params) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(SDKWrapper.getInstance().getContext());
        // Each map entry is set as its own user property, one call per entry.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            analytics.setUserProperty(entry.getKey(), entry.getValue());
        }
    }

    public void setFirebaseCommonParam(HashMap<String, String> params) {
        // Sets these values, all as strings, as default parameters for later Firebase logEvent
        // calls.
        FirebaseAnalytics.getInstance(SDKWrapper.getInstance().getContext()).setDefaultEventParameters(toBundle(params));
    }

    /**
     * Lists what the SDK keeps about this user.
     */
    public void showCollectedUserInfo() {
        SDKWrapper wrapper = SDKWrapper.getInstance();
        // The text setting is a format string filled with the uid and then the device id. The uid
        // is "" before login.
        showInfo(wrapper.getStringData("ty_sdk_collected_user_info_title"),
                String.format(wrapper.getStringData("ty_sdk_collected_user_info"), wrapper.getUid(), wrapper.getDeviceId()));
    }

    /**
     * Lists the third-party services the SDK shares data with.
     */
    public void showCollectedThirdInfo() {
        SDKWrapper wrapper = SDKWrapper.getInstance();
        showInfo(wrapper.getStringData("ty_sdk_collected_third_info_title"),
                wrapper.getStringData("ty_sdk_collected_third_info"));
    }

    /**
     * Built on SDKWrapper's current activity, so an activity must be current. The title and
     * message come from string settings and are "" when there is no context.
     */
    private static void showInfo(String title, String message) {
        new AlertDialog.Builder(SDKWrapper.getInstance().getAct())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Each value is put in as a string under the same key.
     */
    private static Bundle toBundle(Map<String, String> params) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    /**
     * Reads the envelope {"result":{"code":..,"info":..}}; a failed connection gives code 1, the
     * "ty_sdk_net_error_3" text and no JSON.
     */
    private abstract static class ReplySubscriber extends Subscriber<JSONObject> {
        /**
         * Every outcome becomes one call to onReply: a reply through onNext, a failure through
         * onError.
         */
        abstract void onReply(int code, String info, JSONObject json);

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            SDKLog.e(e.getMessage(), e);
            onReply(LoginManager.CODE_NET_ERROR, SDKWrapper.getInstance().getStringData("ty_sdk_net_error_3"), null);
        }

        @Override
        public void onNext(JSONObject json) {
            JSONObject result = json.optJSONObject("result");
            // A reply without a result object gives code -1 and info "", but the JSON is still
            // passed on; a result without a code also gives -1. For example,
            // {"result":{"code":0,"info":"ok"}} gives (0, "ok", json).
            onReply(result == null ? -1 : result.optInt("code", -1), result == null ? "" : result.optString("info"), json);
        }
    }
}
