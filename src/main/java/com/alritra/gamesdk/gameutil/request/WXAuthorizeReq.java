/*
 * Carries the listener of a WeChat authorise request as one object; the listener is set once, at
 * construction.
 */
package com.alritra.gamesdk.gameutil.request;

import com.alritra.gamesdk.api.SDKCallBack;

public class WXAuthorizeReq {
    private final SDKCallBack.WXAuthorizeListener mListener;

    public WXAuthorizeReq(SDKCallBack.WXAuthorizeListener listener) {
        mListener = listener;
    }

    public SDKCallBack.WXAuthorizeListener getCallBackListener() {
        return mListener;
    }
}
