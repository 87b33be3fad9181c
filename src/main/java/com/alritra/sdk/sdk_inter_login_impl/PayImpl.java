/*
 * Core pay result adapter, holding the PayParams whose callback it answers.
 */
package com.alritra.sdk.sdk_inter_login_impl;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.sdk.sdk_inter_layer.LogUtil;
import com.alritra.sdk.sdk_inter_layer.params.PayParams;

/**
 * Answers the pay callback carried in PayParams, for both the typed and the untyped pay.
 */
public class PayImpl implements SDKCallBack.Base1 {
    private final PayParams mPayParams;

    public PayImpl(PayParams payParams) {
        mPayParams = payParams;
    }

    @Override
    public void callback(int code, String msg) {
        // Logged before the null check, so a result with no payCallback still leaves a trace.
        LogUtil.d("PayImpl", "pay result, code:" + code + ", msg:" + msg);
        if (mPayParams.payCallback == null) {
            return;
        }
        // Only code 0 goes to onSuccess; for example code 5 reaches onFail(5, msg).
        if (code == 0) {
            mPayParams.payCallback.onSuccess(msg);
        } else {
            mPayParams.payCallback.onFail(code, msg);
        }
    }
}
