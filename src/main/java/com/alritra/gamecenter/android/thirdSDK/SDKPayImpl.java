/*
 * Pay flow of a plug-in. pay starts it, and requestOrder posts the order to the server's pay/order
 * path. The answer then goes to onOrderBack, or, on a network failure, to the pay callback. The
 * helpers below turn a refusal code into the code the pay callback gets, and tell whether the
 * request carries that callback.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.os.Bundle;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.ApiHelper;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.util.SDKLog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;

/**
 * Base of the pay plug-ins. requestOrder creates the order on the server and hands the raw answer
 * to onOrderBack in payData.obj; the plug-in pays it or reports the refusal.
 */
public abstract class SDKPayImpl extends SDKBase {

    /** Refusals of the server's risk control (a minor's pay limit, too many open orders). */
    private static final int[] CHARGE_RISK_CODES = {2101, 2102};

    public abstract void pay(PayEventData.PayData payData);

    protected abstract void onOrderBack(PayEventData.PayData payData);

    /**
     * Extra order-request fields of the plug-in. A new map on each call, so subclasses may add to it.
     */
    protected HashMap<String, String> getExtraParamsMap() {
        return new HashMap<>();
    }

    protected String getString(String key) {
        return ThirdSDKManager.getString(key);
    }

    /**
     * The order carries the request's extras and the plug-in's extra fields. A network failure
     * answers the pay callback with -1 and onOrderBack is not called.
     */
    public void requestOrder(final PayEventData.PayData payData) {
        PayEventData.PayReq payReq = payData.payReq;
        Bundle params = new Bundle();
        // The plug-in's fields are put after the request's extras, so a plug-in field wins over an
        // extra with the same key.
        HashMap<String, String> fields = new HashMap<>(payReq.extra);
        fields.putAll(getExtraParamsMap());
        for (Map.Entry<String, String> field : fields.entrySet()) {
            params.putString(field.getKey(), field.getValue());
        }
        // The fixed fields are written after all the extras, so an extra named token, paytype and
        // so on is overwritten by the value set here.
        params.putString("token", SDKWrapper.getInstance().getToken());
        params.putString("prodId", payReq.prodId);
        params.putString("prodName", payReq.prodName);
        params.putString("prodPrice", payReq.prodPrice);
        // All fields go into the Bundle as strings, so the count is sent as text; for example, 3
        // is sent as "3".
        params.putString("prodCount", String.valueOf(payReq.prodCount));
        params.putString("gameId", payReq.gameId);
        // The game's own order id is taken from appInfo.
        params.putString("gameOrderId", payReq.appInfo);
        params.putString("paytype", payData.payType.paytype);

        ApiHelper.getInstance().post(SDKWrapper.getInstance().getServer() + "pay/order", params, true)
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onNext(JSONObject json) {
                        // Stored as raw JSON text; onOrderBack has to parse it back out of
                        // payData.obj.
                        payData.obj = json.toString();
                        onOrderBack(payData);
                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e("order request failed", e);
                        SDKCallBacks.getIns().getPayCallBack().callback(-1, getString("ty_sdk_net_error_3"));
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    /**
     * The pay callback's code for a refused order: a risk-control code as the server sent it, so
     * the game can tell the player (no dialog is shown for it), any other refusal -1.
     */
    protected int getClientOrderErrorCode(int serverCode) {
        // Example: 2101 returns 2101, and 500 returns -1.
        return isChargeRiskCode(serverCode) ? serverCode : -1;
    }

    protected boolean isChargeRiskCode(int serverCode) {
        // A linear scan over a list of two codes.
        for (int code : CHARGE_RISK_CODES) {
            if (code == serverCode) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the request carries its pay callback, which then hears of a refused order.
     */
    protected boolean isNewPayInterface(PayEventData.PayData payData) {
        // Both checks are needed, because a request with no payReq has no callback either.
        return payData.payReq != null && payData.payReq.pay != null;
    }
}
