package com.alritra.sdk.sdk_inter_login_impl;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.sdk.sdk_inter_layer.LogUtil;
import com.alritra.sdk.sdk_inter_layer.params.PayParams;

/**
 * Answers the pay callback carried in PayParams: 0 with the order, else the code and info
 * (-2 when the player cancelled).
 */
public class ChargeImpl implements SDKCallBack.Base1 {
    private final PayParams mPayParams;

    public ChargeImpl(PayParams payParams) {
        mPayParams = payParams;
    }

    @Override
    public void callback(int code, String msg) {
        LogUtil.d("ChargeImpl", "charge result, code:" + code + ", msg:" + msg);
        if (mPayParams.payCallback == null) {
            return;
        }
        if (code == 0) {
            mPayParams.payCallback.onSuccess(msg);
        } else {
            mPayParams.payCallback.onFail(code, msg);
        }
    }
}
