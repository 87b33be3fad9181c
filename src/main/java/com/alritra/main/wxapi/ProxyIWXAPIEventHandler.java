/*
 * Implemented by the handlers WxEntryManager forwards to; each call passes the entry activity that
 * WeChat started, for the handler to use.
 */
package com.alritra.main.wxapi;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat's IWXAPIEventHandler with the entry activity that received the request or response.
 */
public interface ProxyIWXAPIEventHandler {
    void onReq(Activity activity, BaseReq baseReq);

    void onResp(Activity activity, BaseResp baseResp);
}
