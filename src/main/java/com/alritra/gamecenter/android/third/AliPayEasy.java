/*
 * Pays an order by QR code, keeping the one pay in progress in payData. onOrderBack checks the
 * server's order reply and calls pay, which opens the code screen. onStartQuery polls the order
 * for that screen activity and onStopQuery stops the polling. A paid order and a canceled screen
 * each clear payData, so a pay ends at most once.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.alritra.gamecenter.android.thirdSDK.SDKLife;
import com.alritra.gamecenter.android.thirdSDK.SDKPayImpl;
import com.alritra.gamecenter.android.thirdSDK.manager.LifeSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.PaySDKs;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.event.data.GameEventData;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.model.response.OrderInfoResult4WX;
import com.alritra.gamesdk.util.ActionRecord;
import com.alritra.gamesdk.util.QueryOrder;

/**
 * QR-code pay. The order's code url is shown in AlriTraAliCodeActivity, which asks the server for
 * the order while it is open. A paid order closes the screen with RESULT_OK; a screen closed by
 * the player comes back as RESULT_CANCELED and cancels the pay.
 */
public class AliPayEasy extends SDKPayImpl implements SDKLife {

    public static String sdkName = "alipay";
    private static final AliPayEasy ins = new AliPayEasy();

    /** The pay whose code is on screen. */
    private PayEventData.PayData payData;

    public static AliPayEasy getIns() {
        return ins;
    }

    @Override
    public void onApplicationCreate(Application application) {
        // Registers this instance with the pay registry under sdkName, and with the lifecycle
        // registry as an SDKLife.
        PaySDKs.get().regist(sdkName, this);
        LifeSDKs.get().regist(this);
    }

    @Override
    protected void onOrderBack(PayEventData.PayData payData) {
        // payData.obj must hold the server's order reply as a String; a code of 0 with an
        // orderInfo goes straight on to pay, and anything else fails here.
        OrderInfoResult4WX result = new OrderInfoResult4WX().parse((String) payData.obj);
        if (result.getCode() == 0 && result.orderInfo != null) {
            payData.orderInfo = result.orderInfo;
            pay(payData);
        } else {
            // Risk-control codes show no dialog; every other failure shows the server's info text.
            if (!isChargeRiskCode(result.getCode()))
                DialogFactory.createOneButtonDialog(result.getInfo(), null);

            // Only pays made through the new interface get an error callback, with the server code
            // mapped to a client code.
            if (isNewPayInterface(payData)) {
                SDKCallBacks.getIns().getPayCallBack().callback(getClientOrderErrorCode(result.getCode()), result.getInfo());
            }
        }
    }

    @Override
    public void pay(PayEventData.PayData data) {
        // Kept so the query and the cancel below act on this pay; a second pay made before the
        // first ends replaces it.
        payData = data;
        AlriTraAliCodeActivity.pay(SDKWrapper.getInstance().getAct(),
                data.orderInfo.chargeData.optString("url"), data.orderInfo.platformOrderId);
    }

    /**
     * With no pay pending (already paid or canceled), nothing is queried. On a paid order the
     * runnable clears payData before finishing with RESULT_OK, so no later cancel can act on the
     * paid order.
     */
    public void onStartQuery(final Activity activity, QueryOrder queryOrder) {
        if (payData == null) {
            return;
        }
        queryOrder.startQuery(payData, new Runnable() {
            @Override
            public void run() {
                payData = null;
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        });
    }

    public void onStopQuery(QueryOrder queryOrder) {
        queryOrder.stopQuery();
    }

    @Override
    public void onActivityResult(GameEventData.ActivityResult activityResult) {
        // Only a canceled code screen with a pay still pending cancels the order; clearing payData
        // afterwards keeps a repeated result from canceling twice.
        if (activityResult.requestCode == AlriTraAliCodeActivity.REQUEST_CODE
                && activityResult.resultCode == Activity.RESULT_CANCELED && payData != null) {
            ActionRecord.cancelOrder(payData.orderInfo.platformOrderId, payData.orderInfo.chargeType,
                    "二维码支付取消", 1, payData);
            payData = null;
        }
    }

    @Override
    public void onAttachBaseContext(Context base, Application application) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onResume(Activity aty) {
    }

    @Override
    public void onPause(Activity aty) {
    }
}
