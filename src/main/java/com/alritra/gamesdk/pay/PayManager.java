/*
 * Three entry points build a PayData and pass it to startPay. startPay tags the request with its
 * entry point and a fresh track id, then registers the callback globally in SDKCallBacks. It then
 * either orders through a plug-in at once or first fetches the product and shows the pay-type
 * dialog. Every later answer looks the callback up in SDKCallBacks, and QueryOrder reads the
 * local-deliver listener held here once an order proves paid.
 */
package com.alritra.gamesdk.pay;

import android.os.Bundle;
import android.text.TextUtils;

import com.alritra.gamecenter.android.third.dialog.AlriTraNewPayDialog;
import com.alritra.gamecenter.android.thirdSDK.SDKPayImpl;
import com.alritra.gamecenter.android.thirdSDK.manager.PaySDKs;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.ApiHelper;
import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.dialog.view.AlriTraDialog;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.pay.model.ProductInfo;
import com.alritra.gamesdk.util.SDKLog;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.UUID;

import rx.Subscriber;

/**
 * The pay calls of SDKAPI. A pay with a type creates the order through that type's plug-in; a pay
 * without one fetches the product from the server and lets the player choose in
 * AlriTraNewPayDialog. The request's callback answers the pay: 0 with the paid order, -2 when the
 * player cancelled, else a failure code.
 */
public class PayManager {

    /**
     * An eager singleton: getIns always returns this instance, so its local-deliver listener is
     * shared by every pay.
     */
    private static final PayManager ins = new PayManager();

    /**
     * Read by QueryOrder when an order turns out paid; while it is null, only the pay callback
     * hears of the payment.
     */
    private SDKCallBack.Base1 localDeliverListener;

    public static PayManager getIns() {
        return ins;
    }

    /**
     * Forces CHARGE_DIRECT onto the caller's own PayReq, then always goes through the pay-type
     * dialog, since no PayType is passed.
     */
    public void charge(PayEventData.PayReq payReq, SDKCallBack.Base1 callBack) {
        payReq.productType = PayEventData.ProductType.CHARGE_DIRECT;
        PayEventData.PayData payData = new PayEventData.PayData();
        payData.payReq = payReq;
        startPay(payData, null, callBack, "charge");
    }

    /**
     * Skips the dialog when payType names a plug-in; a null type or an empty paytype falls back to
     * the product dialog, as pay does.
     */
    public void payNew(PayEventData.PayData data, PayType payType, SDKCallBack.Base1 callBack) {
        startPay(data, payType, callBack, "payNew");
    }

    public void pay(String productId, String productName, int productCount, int gameId, SDKCallBack.Base1 callBack,
                    String gameOrderId, HashMap<String, String> extra) {
        PayEventData.PayReq payReq = new PayEventData.PayReq();
        payReq.prodId = productId;
        payReq.prodName = productName;
        payReq.prodCount = productCount;
        // gameId travels as decimal text, e.g. 1001 becomes "1001", and gameOrderId travels as
        // appInfo.
        payReq.gameId = String.valueOf(gameId);
        payReq.appInfo = gameOrderId;
        // When extra is given, the caller's own map is used, so startPay's two keys are added to
        // it; a null extra leaves the field as PayReq set it.
        if (extra != null) {
            payReq.extra = extra;
        }
        PayEventData.PayData payData = new PayEventData.PayData();
        payData.payReq = payReq;
        startPay(payData, null, callBack, "pay");
    }

    /**
     * The listener hears of every paid order (code 0, the order JSON); null clears it.
     */
    public void setLocalDeliverListener(SDKCallBack.Base1 listener) {
        localDeliverListener = listener;
    }

    public SDKCallBack.Base1 getLocalDeliverListener() {
        return localDeliverListener;
    }

    /**
     * Answers 0 with the server's product list as a JSON array.
     */
    public void getSkuDetailsList(final SDKCallBack.Extend callBack) {
        requestProducts("", new SDKCallBack<JSONArray>() {
            @Override
            public void call(int code, JSONArray products, String msg) {
                // On failure products is null, so the message is sent in place of the list, and
                // the code passes through unchanged, e.g. -1 on a network error.
                callBack.callback(code, code == 0 ? products.toString() : msg);
            }
        });
    }

    private void startPay(PayEventData.PayData payData, PayType payType, SDKCallBack.Base1 callBack, String interfaceType) {
        // Stored on the request as well, so code holding only the PayData can reach the callback.
        payData.payReq.pay = callBack;
        // sdk_interface_type records the entry point ("charge", "payNew" or "pay"), and each pay
        // gets a new random track id, so two pays of the same product are told apart.
        payData.payReq.extra.put("sdk_interface_type", interfaceType);
        payData.payReq.extra.put("sdk_order_track_id", UUID.randomUUID().toString());
        // Registered before any asynchronous step, because order failures, cancels and query
        // results all look the callback up here rather than on the request; a pay started before
        // this one answers redirects those answers to the newer callback.
        SDKCallBacks.getIns().setPayCallBack(callBack);
        // A missing PayType and one without a plug-in name both mean the player must choose.
        if (payType == null || TextUtils.isEmpty(payType.paytype)) {
            choosePayType(payData);
        } else {
            order(payData, payType);
        }
    }

    private void order(PayEventData.PayData payData, PayType payType) {
        SDKPayImpl sdk = PaySDKs.get().getSDK(payType.paytype);
        if (sdk == null) {
            // An unknown type fails at once with -1 and the type's name in the message, and no
            // order is requested.
            SDKCallBacks.getIns().getPayCallBack().callback(-1, "unsupported pay type: " + payType.paytype);
            return;
        }
        // Set before requestOrder so that the plug-in sees the chosen type on the PayData.
        payData.payType = payType;
        sdk.requestOrder(payData);
    }

    /**
     * Shows the product with its pay types; the chosen type goes on to the order, closing the
     * dialog cancels the pay.
     */
    private void choosePayType(final PayEventData.PayData payData) {
        requestProducts(payData.payReq.prodId, new SDKCallBack<JSONArray>() {
            @Override
            public void call(int code, JSONArray products, String msg) {
                // A failed product request is passed on with the server's code and info unchanged.
                if (code != 0) {
                    SDKCallBacks.getIns().getPayCallBack().callback(code, msg);
                    return;
                }
                // Only the first entry is read, since the request asked for this one prodId.
                ProductInfo productInfo = new Gson().fromJson(products.optString(0), ProductInfo.class);
                // A product with no pay type cannot be bought, so it fails with -1 naming the
                // product instead of showing an empty dialog.
                if (productInfo == null || productInfo.types == null || productInfo.types.isEmpty()) {
                    SDKCallBacks.getIns().getPayCallBack().callback(-1, "no pay type for " + payData.payReq.prodId);
                    return;
                }
                // Count and game order id come from the request, not the server, so the dialog and
                // the order carry what the game asked for.
                productInfo.prodCount = payData.payReq.prodCount;
                productInfo.appInfo = payData.payReq.appInfo;
                payData.productInfo = productInfo;
                // Shown on the activity SDKWrapper holds; the click handler dismisses the dialog
                // before ordering.
                AlriTraNewPayDialog dialog = new AlriTraNewPayDialog(SDKWrapper.getInstance().getAct(), payData, null, new SDKDialog.More() {
                    @Override
                    public void onButtonClick(AlriTraDialog dialog, PayEventData.PayData data) {
                        dialog.dismiss();
                        // order uses the PayType found on the PayData the dialog hands back.
                        order(data, data.payType);
                    }

                    @Override
                    public void onClose() {
                        // Closing gives -2, the same cancel code ActionRecord uses for flag 1.
                        SDKCallBacks.getIns().getPayCallBack().callback(-2, "pay cancelled");
                    }
                });
                // The close icon is the one way out, so that a cancel always reaches the callback.
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    /**
     * The server's products, only prodId's when it is not empty. A refusal answers its code and
     * info, a network failure -1.
     */
    private void requestProducts(String prodId, final SDKCallBack<JSONArray> callBack) {
        Bundle params = new Bundle();
        params.putString("prodId", prodId);
        // Posts to the pay/products path of the server SDKWrapper currently reports, and the reply
        // arrives on the subscriber below.
        ApiHelper.getInstance().post(SDKWrapper.getInstance().getServer() + "pay/products", params, true)
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onNext(JSONObject json) {
                        JSONObject result = json.optJSONObject("result");
                        // A missing code counts as -1, so only an explicit code 0 succeeds:
                        // {"result":{"code":0,"products":[...]}} succeeds, while {"result":{}}
                        // fails with -1 and empty info.
                        if (result != null && result.optInt("code", -1) == 0) {
                            callBack.call(0, result.optJSONArray("products"), result.optString("info"));
                        } else {
                            // A reply with no result object gives -1 with empty info.
                            callBack.call(result == null ? -1 : result.optInt("code", -1),
                                    null, result == null ? "" : result.optString("info"));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e("product request failed", e);
                        // The message is the text SDKWrapper returns for ty_sdk_net_error_3, the
                        // same one QueryOrder uses.
                        callBack.call(-1, null, SDKWrapper.getInstance().getStringData("ty_sdk_net_error_3"));
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }
}
