/*
 * Routes core login results to LoginPayImpl's current login callback, and core logout notices to
 * its logout callbacks. Login results arrive through callback; logouts arrive through the listener
 * the constructor registers. Both paths share state on LoginPayImpl: the saved token, the pending
 * logout callback and the auto-logout callback.
 */
package com.alritra.sdk.sdk_inter_login_impl;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.login.model.LoginResult;
import com.alritra.sdk.sdk_inter_layer.LogUtil;
import com.alritra.sdk.sdk_inter_layer.interfaces.LogoutCallback;

/**
 * Answers the game's login callback for every login LoginPayImpl starts, and its logout callbacks
 * for every logout the SDK reports.
 */
public class SingleLogin implements SDKCallBack.Login {
    private static final String TAG = "SingleLogin";
    private final LoginPayImpl mLoginPay;

    public SingleLogin(LoginPayImpl loginPay) {
        mLoginPay = loginPay;
        // Login listeners hear every login result too; only the logout code 3 is taken from them,
        // so a login is answered once, through callback below.
        SDKCallBacks.getIns().addLoginListener(new SDKCallBack.Login() {
            @Override
            public void callback(int code, String msg) {
                if (code == 3) {
                    onLogout(msg);
                }
            }
        });
    }

    @Override
    public void callback(int code, String msg) {
        LogUtil.d(TAG, "login result, code:" + code);
        // With no login callback set, the result is dropped, and the token of a successful login
        // is not saved either.
        if (mLoginPay.mCurrentLoginCallback == null) {
            return;
        }
        if (code == 0) {
            // The token of this login is kept for the next silentLogin.
            LoginResult result = new LoginResult().parse(msg);
            // A success whose JSON has no loginInfo still reports success, but leaves the saved
            // token unchanged.
            if (result.loginInfo != null) {
                mLoginPay.saveToken(result.loginInfo.token);
            }
            mLoginPay.mCurrentLoginCallback.onSuccess(msg);
        } else {
            mLoginPay.mCurrentLoginCallback.onFail(code, msg);
        }
    }

    /**
     * A logout the game asked for answers its logout callback once; any other is an automatic
     * logout and goes to the auto-logout listener. Either way silentLogin finds no token after it.
     */
    private void onLogout(String msg) {
        mLoginPay.saveToken("");
        LogoutCallback callback = mLoginPay.mLogoutCallback;
        // Cleared before answering, so a later logout notice with no new request goes to the
        // auto-logout listener instead.
        mLoginPay.mLogoutCallback = null;
        if (callback == null) {
            // The auto-logout callback is never cleared here, so it hears every logout the game
            // did not request.
            callback = mLoginPay.mInitAutoLogoutCallback;
        }
        if (callback != null) {
            callback.onSuccess(msg);
        }
    }
}
