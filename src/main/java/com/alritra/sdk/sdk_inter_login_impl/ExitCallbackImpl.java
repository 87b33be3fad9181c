/*
 * Turns the core SDK exit result into an ExitGameCallback answer.
 */
package com.alritra.sdk.sdk_inter_login_impl;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.sdk.sdk_inter_layer.interfaces.ExitGameCallback;

public class ExitCallbackImpl implements SDKCallBack.Base1 {
    private final ExitGameCallback mCallback;

    public ExitCallbackImpl(ExitGameCallback callback) {
        mCallback = callback;
    }

    @Override
    public void callback(int code, String msg) {
        // Code 0 is the confirmed exit; every other code is passed to onFail as is.
        if (code == 0) {
            mCallback.onSuccess(msg);
        } else {
            mCallback.onFail(code, msg);
        }
    }
}
