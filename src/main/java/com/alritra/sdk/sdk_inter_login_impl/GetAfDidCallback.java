/*
 * Adapter from a core SDK result to a game BaseCallback.
 */
package com.alritra.sdk.sdk_inter_login_impl;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.sdk.sdk_inter_layer.interfaces.BaseCallback;

/**
 * Answers a game BaseCallback from a core result: 0 is success with the text, else the code and info.
 * It serves both core callback kinds, so the SKU-list and is-installed answers use it too.
 */
public class GetAfDidCallback implements SDKCallBack.Base1, SDKCallBack.Extend {
    private final BaseCallback mCallback;

    public GetAfDidCallback(BaseCallback callback) {
        mCallback = callback;
    }

    @Override
    public void callback(int code, String msg) {
        // The one method satisfies both core interfaces, so either kind of core call can report
        // here; the callback is final, so one instance always answers the same game callback.
        if (code == 0) {
            mCallback.onSuccess(msg);
        } else {
            mCallback.onFail(code, msg);
        }
    }
}
