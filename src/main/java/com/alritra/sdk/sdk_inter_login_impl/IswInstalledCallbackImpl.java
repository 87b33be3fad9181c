/*
 * Is-installed name for GetAfDidCallback, with the same answers.
 */
package com.alritra.sdk.sdk_inter_login_impl;

import com.alritra.sdk.sdk_inter_layer.interfaces.BaseCallback;

public class IswInstalledCallbackImpl extends GetAfDidCallback {
    public IswInstalledCallbackImpl(BaseCallback callback) {
        super(callback);
    }
}
