/*
 * Turns a core SDK result into a DeviceInfoCallback answer.
 */
package com.alritra.sdk.sdk_inter_login_impl;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.sdk.sdk_inter_layer.interfaces.DeviceInfoCallback;

public class DeviceInfoImpl implements SDKCallBack.Base1 {
    private final DeviceInfoCallback mCallback;

    public DeviceInfoImpl(DeviceInfoCallback callback) {
        mCallback = callback;
    }

    @Override
    public void callback(int code, String msg) {
        // Only code 0 is success; any other code, negative included, reaches onFail unchanged.
        if (code == 0) {
            mCallback.onSuccess(msg);
        } else {
            mCallback.onFail(code, msg);
        }
    }
}
