/*
 * SKU-list name for GetAfDidCallback, with the same answers.
 */
package com.alritra.sdk.sdk_inter_login_impl;

import com.alritra.sdk.sdk_inter_layer.interfaces.BaseCallback;

public class GetSKuDetailsImpl extends GetAfDidCallback {
    public GetSKuDetailsImpl(BaseCallback callback) {
        super(callback);
    }
}
