/*
 * Core SDK listener that passes paid orders on to the game's LocalDeliverListener.
 */
package com.alritra.sdk.sdk_inter_login_impl;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.sdk.sdk_inter_layer.LogUtil;
import com.alritra.sdk.sdk_inter_layer.interfaces.LocalDeliverListener;

public class LocalDeliverListenerImpl implements SDKCallBack.Base1 {
    private final LocalDeliverListener mListener;

    public LocalDeliverListenerImpl(LocalDeliverListener listener) {
        mListener = listener;
    }

    /**
     * Only a paid order (code 0, msg the order JSON) is handed to the game for delivery.
     */
    @Override
    public void callback(int code, String msg) {
        if (code == 0) {
            mListener.onDeliver(msg);
        } else {
            // Any other code is logged with its text and dropped; the game hears nothing for it.
            LogUtil.d("LocalDeliver", "not delivered, code:" + code + ", msg:" + msg);
        }
    }
}
