/*
 * Carries the listener of a WeChat user-info request as one object; the listener is set once, at
 * construction.
 */
package com.alritra.gamesdk.gameutil.request;

import com.alritra.gamesdk.api.SDKCallBack;

public class WeChatAuthInfoReq {
    private final SDKCallBack.WXAuthInfoListener mListener;

    public WeChatAuthInfoReq(SDKCallBack.WXAuthInfoListener listener) {
        mListener = listener;
    }

    public SDKCallBack.WXAuthInfoListener getCallBackListener() {
        return mListener;
    }
}
