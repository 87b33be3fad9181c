/*
 * Core WeChat share result adapter that looks up its target callback on LoginPayImpl.
 */
package com.alritra.sdk.sdk_inter_login_impl;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.sdk.sdk_inter_layer.interfaces.ShareCallback;

/**
 * Answers the share callback of the latest share with WeChat's result code.
 */
public class ShareWeixinCallback implements SDKCallBack.Base1 {
    private final LoginPayImpl mLoginPay;

    public ShareWeixinCallback(LoginPayImpl loginPay) {
        mLoginPay = loginPay;
    }

    @Override
    public void callback(int code, String msg) {
        // Read when the result arrives, not when the share starts, so whichever callback
        // LoginPayImpl holds then is answered; with none the result is dropped.
        ShareCallback callback = mLoginPay.mCurrentShareCallback;
        if (callback == null) {
            return;
        }
        if (code == 0) {
            callback.onSuccess(msg);
        } else {
            callback.onFail(code, msg);
        }
    }
}
