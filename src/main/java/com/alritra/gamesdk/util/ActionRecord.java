/*
 * Reports a pay that did not complete to analytics, then answers the game's pay callback with a
 * failure code.
 */
package com.alritra.gamesdk.util;

import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.barton.log.ebarton.EventType;

/**
 * Records what happened to a pay that did not end in a paid order.
 */
public class ActionRecord {

    /**
     * Tracks the cancel and answers the pay callback: flag 1 (the player cancelled) gives -2, flag 0
     * (the order may still be in process) gives -1, both with msg.
     */
    public static void cancelOrder(String orderId, String chargeType, String msg, int flag, PayEventData.PayData payData) {
        // Tracked before the callback, so the event is recorded even if the game's callback
        // throws; the product id is "" when payData or its request is null, and the flag goes out
        // as text, e.g. "1".
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_pay_cancel",
                SDKParamsBuilder.newInstance()
                        .append("sdk_order_id", orderId)
                        .append("sdk_pay_type", chargeType)
                        .append("sdk_product_id", payData != null && payData.payReq != null ? payData.payReq.prodId : "")
                        .append("sdk_cancel_flag", String.valueOf(flag))
                        .append("sdk_cancel_msg", msg));
        // Any flag other than 1 gives -1, not only 0; e.g. flag 2 also gives -1.
        SDKCallBacks.getIns().getPayCallBack().callback(flag == 1 ? -2 : -1, msg);
    }
}
