/*
 * A process-wide singleton holding the state other SDK classes read: the Application and current
 * Activity from the lifecycle hooks, the client id, app id and server settings from init, and the
 * uid and token from setUser. getContext prefers the Application and falls back to the Activity.
 * String settings and the device id both go through getContext, so one of the two must be set
 * before they are used.
 */
package com.alritra.gamesdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The SDK's view of the host: Application, current Activity, the init values and the logged-in
 * user.
 */
public class SDKWrapper {
    private static final SDKWrapper sIns = new SDKWrapper();

    private Application mApplication;
    private Activity mAct;
    /**
     * These start as "", so readers get "" rather than null before init or login. mServer starts
     * null, and getServer then uses the setting.
     */
    private String mClientId = "";
    private String mAppId = "";
    private String mServer;
    /**
     * Empty until init or updateServer gives a list; setServerList then stores the caller's own
     * list.
     */
    private List<String> mServerList = new ArrayList<>();
    private String mUid = "";
    private String mToken = "";

    public static SDKWrapper getInstance() {
        return sIns;
    }

    public void setApplication(Application application) {
        mApplication = application;
    }

    public Application getApplication() {
        return mApplication;
    }

    public void setAct(Activity act) {
        mAct = act;
    }

    public Activity getAct() {
        return mAct;
    }

    public Context getContext() {
        // The Application is preferred because it outlives any activity. The result is null when
        // neither has been set.
        return mApplication != null ? mApplication : mAct;
    }

    public void setClientId(String clientId) {
        mClientId = clientId;
    }

    public String getClientId() {
        return mClientId;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }

    /**
     * The server set at init or by updateServer, else the "ty_server_url" setting; always ends with
     * "/".
     */
    public String getServer() {
        // A null or empty server falls back to the setting. For example, "host/api" becomes
        // "host/api/", while "host/api/" is returned unchanged.
        String server = TextUtils.isEmpty(mServer) ? getStringData("ty_server_url") : mServer;
        return server.endsWith("/") ? server : server + "/";
    }

    public void setServer(String server) {
        mServer = server;
    }

    public void setServerList(List<String> serverList) {
        mServerList = serverList;
    }

    public List<String> getServerList() {
        return mServerList;
    }

    public void setUser(String uid, String token) {
        // Nulls are stored as "", so getUid and getToken never return null.
        mUid = uid == null ? "" : uid;
        mToken = token == null ? "" : token;
    }

    public String getUid() {
        return mUid;
    }

    public String getToken() {
        return mToken;
    }

    /**
     * This install's own device id: a random id made on first use and kept in the preferences.
     */
    public String getDeviceId() {
        // Kept under "device_id" in the "alritra_sdk" preferences, so clearing the app's data
        // gives a new id on the next call.
        SharedPreferences preferences = getContext().getSharedPreferences("alritra_sdk", Context.MODE_PRIVATE);
        String deviceId = preferences.getString("device_id", "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString("device_id", deviceId).apply();
        }
        return deviceId;
    }

    /**
     * A string setting by resource name, "" if there is none.
     */
    public String getStringData(String key) {
        Context context = getContext();
        // Without a context the result is "", so callers can read settings before setup without a
        // null check.
        return context == null ? "" : ResourceUtil.getString(context, key);
    }

    /**
     * The login plug-in a switch of account must keep, from the "ty_force_login_sdk" setting; ""
     * lets it switch to the alritra login.
     */
    public String getForceLoginSDKName() {
        return getStringData("ty_force_login_sdk");
    }

    /**
     * A failed connection is told to the user with the "ty_sdk_net_error_3" text.
     */
    public boolean handledNetworkError(Throwable e) {
        // Only an IOException counts, so timeouts and refused connections show the toast. A reply
        // that is not JSON throws a JSONException, which returns false and is left to the caller.
        if (e instanceof IOException) {
            SDKToast.Toast(getStringData("ty_sdk_net_error_3"));
            return true;
        }
        return false;
    }

    /**
     * This program's server asks for no captcha, so no error is a captcha error.
     */
    public boolean handledCaptchaError(Throwable e) {
        return false;
    }
}
