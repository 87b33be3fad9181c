/*
 * Displays a QR code built from a URL string the caller passes in, on a screen started for a
 * result. pay() puts the string into the intent extras under KEY_URL and starts the activity with
 * REQUEST_CODE. init() reads it back, renders a 200 by 200 bitmap with QRCodeUtil and wires the
 * return button. A QueryOrder made in onCreate is given to AliPayEasy.onStartQuery and handed to
 * onStopQuery in onDestroy. The return button and the back key both end the screen with
 * RESULT_CANCELED.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alritra.gamesdk.activity.AlriTraBaseActivity;
import com.alritra.gamesdk.util.QueryOrder;
import com.alritra.gamesdk.util.SDKLog;

public class AlriTraAliCodeActivity extends AlriTraBaseActivity {

    private boolean initResume = true;
    /**
     * pay() passes this to startActivityForResult, so the caller's onActivityResult can match it
     * to this screen's result.
     */
    public static final int REQUEST_CODE = 2024070801;
    private static final String KEY_URL = "url";

    private String url = null;
    private QueryOrder queryOrder;

    /**
     * Only payParam reaches the activity, and it must be non-empty for a QR code to appear.
     */
    public static void pay(Activity act, String payParam, String data) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, payParam);

        Intent intent = new Intent(act, AlriTraAliCodeActivity.class);
        intent.putExtras(bundle);
        act.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        SDKLog.i("init");
        initResume = true;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey(KEY_URL)) {
                    url = bundle.getString(KEY_URL);
                }
            }
        }
        // If the intent, its extras or the KEY_URL entry is missing, url stays null, no image is
        // set and the return button gets no listener; the back key still cancels.
        if (!TextUtils.isEmpty(url)) {
            Bitmap qrCodeBitmap = QRCodeUtil.createQRCodeBitmap(url, 200, 200);
            ImageView ivWXCode = (ImageView) findViewById("alritra_iv_wxcode");
            ImageView ivReturn = (ImageView) findViewById("alritra_iv_return");
            ivWXCode.setImageBitmap(qrCodeBitmap);
            ivReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }

    }

    @Override
    public int getContentLayoutId() {
        return getLayoutId("alritra_alicode_activity");
    }

    @Override
    protected void freeComponent() {
    }

    @Override
    protected void setupComponent() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKLog.d("AlriTraAliCodeActivity, onCreate, this:" + this);
        overridePendingTransition(0, 0);
        queryOrder = new QueryOrder();
        AliPayEasy.getIns().onStartQuery(this, queryOrder);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKLog.d("AlriTraAliCodeActivity, onDestroy, this:" + this);
        // The same QueryOrder instance given to onStartQuery in onCreate is passed back here, then
        // dropped.
        AliPayEasy.getIns().onStopQuery(queryOrder);
        queryOrder = null;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKLog.i("onResume");
    }
}
