/*
 * A shared singleton holding callbacks. mLoginListener sends a plug-in's login outcome into
 * LoginManager's parse or failure path. addLoginListener collects listeners that are kept for the
 * rest of the run. setWeixin and setPayCallBack each keep one callback, which a later set
 * replaces.
 */
package com.alritra.gamesdk.api;

import com.alritra.gamesdk.login.LoginManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the callbacks that outlive a single request: login listeners, the WeChat share callback and
 * the pay callback of the current payment.
 */
public class SDKCallBacks {
    private static final SDKCallBacks sIns = new SDKCallBacks();

    /**
     * Copy-on-write, so a listener can be added while the list is being walked; a walk already
     * under way sees the list as it was when it started. Adding the same listener twice keeps both
     * copies.
     */
    private final List<SDKCallBack.Login> mLoginListeners = new CopyOnWriteArrayList<>();
    private SDKCallBack.Base1 mWeixin;
    private SDKCallBack.Base1 mPayCallBack;

    /**
     * callback(1, loginJson) reports a finished login; any other code reports a failed one.
     */
    private final SDKCallBack.Login mLoginListener = new SDKCallBack.Login() {
        @Override
        public void callback(int code, String msg) {
            // Success here is code 1, not 0. With 1, parseLoginResult gets the login JSON and the
            // SDK's context; every other code goes to loginFailed.
            if (code == 1) {
                LoginManager.getInstance().parseLoginResult(SDKWrapper.getInstance().getContext(), msg, null, null);
            } else {
                LoginManager.getInstance().loginFailed(code, msg, null);
            }
        }
    };

    /**
     * Returned when no pay callback is set, so getPayCallBack never returns null and its results
     * can be dropped without a null check.
     */
    private final SDKCallBack.Base1 mNoPayCallBack = new SDKCallBack.Base1() {
        @Override
        public void callback(int code, String msg) {
        }
    };

    public static SDKCallBacks getIns() {
        return sIns;
    }

    public SDKCallBack.Login getLoginListener() {
        return mLoginListener;
    }

    public void addLoginListener(SDKCallBack.Login listener) {
        mLoginListeners.add(listener);
    }

    public List<SDKCallBack.Login> getLoginListeners() {
        return mLoginListeners;
    }

    public void setWeixin(SDKCallBack.Base1 weixin) {
        mWeixin = weixin;
    }

    /**
     * Share result: 0 sent, -2 WeChat missing, -3 failure, else WeChat's own errCode.
     */
    public void onWeixinCallback(int code) {
        // With no share callback set, the result is dropped.
        if (mWeixin != null) {
            mWeixin.callback(code, code == 0 ? "share succ" : "share fail, code:" + code);
        }
    }

    public SDKCallBack.Base1 getPayCallBack() {
        return mPayCallBack == null ? mNoPayCallBack : mPayCallBack;
    }

    public void setPayCallBack(SDKCallBack.Base1 payCallBack) {
        mPayCallBack = payCallBack;
    }
}
