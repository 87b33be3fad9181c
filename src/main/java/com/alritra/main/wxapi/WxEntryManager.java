/*
 * A singleton router between WeChat entry activities and two registered handlers, base and pay.
 * Each handler is read once into a local before use, so a replacement during dispatch cannot null
 * it between the check and the call.
 */
package com.alritra.main.wxapi;

import android.app.Activity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Hands what WeChat sends to the entry activities on to one base handler and one pay handler. Each
 * register call replaces the earlier handler, since the same owner registers again on every
 * activity create.
 */
public class WxEntryManager {
    private static final WxEntryManager sIns = new WxEntryManager();

    /**
     * Volatile so that a handler registered on one thread is seen by the thread running the entry
     * activity.
     */
    private volatile ProxyIWXAPIEventHandler mBaseListener;
    private volatile ProxyIWXAPIEventHandler mPayListener;

    public static WxEntryManager getInstance() {
        return sIns;
    }

    public void registerBaseListener(ProxyIWXAPIEventHandler listener) {
        mBaseListener = listener;
    }

    public void registerPayListener(ProxyIWXAPIEventHandler listener) {
        mPayListener = listener;
    }

    /**
     * Requests from WeChat (show message, launch) go to the base handler only.
     */
    public void onReq(Activity activity, BaseReq req) {
        // Requests that arrive before any registration are dropped.
        ProxyIWXAPIEventHandler listener = mBaseListener;
        if (listener != null) {
            listener.onReq(activity, req);
        }
    }

    /**
     * A pay response goes to the pay handler only, because the base handler takes every response
     * it does not know as a share result. Every other response goes to the base handler.
     */
    public void onResp(Activity activity, BaseResp resp) {
        // e.g. a pay response with no pay handler registered is dropped rather than handed to the
        // base handler.
        ProxyIWXAPIEventHandler listener = resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX ? mPayListener : mBaseListener;
        if (listener != null) {
            listener.onResp(activity, resp);
        }
    }
}
