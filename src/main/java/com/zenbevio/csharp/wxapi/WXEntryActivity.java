/*
 * An invisible activity that receives WeChat's callback intents, both when it is created and when
 * a running instance is handed a new intent. It passes each intent through the WeChat API, which
 * calls back onReq or onResp. Those forward to the WxEntryManager singleton together with this
 * activity.
 */
package com.zenbevio.csharp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.main.wxapi.WxEntryManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat calls back into this activity. The WeChat SDK reads its intent and WxEntryManager gets
 * the request or response; the activity then finishes, since it shows nothing.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the intent the activity was first
        // created with.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * An intent that is not from WeChat is dropped by handleIntent and reaches nobody.
     */
    private void handleIntent(Intent intent) {
        // The app id is looked up by the resource name WXAPPID each time an intent arrives, and a
        // fresh API object is made for every intent.
        WXAPIFactory.createWXAPI(this, ResourceUtil.getString(this, "WXAPPID")).handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        WxEntryManager.getInstance().onReq(this, baseReq);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        WxEntryManager.getInstance().onResp(this, baseResp);
    }
}
