/*
 * Parses an order-create reply into a code, an info text and an optional OrderInfo, and returns
 * itself so that parse can be chained with the getters.
 */
package com.alritra.gamesdk.pay.model.response;

import com.alritra.gamesdk.pay.model.OrderInfo;

import org.json.JSONObject;

/**
 * The order-create answer: {"result":{"code":0,"info":"...","orderInfo":{"platformOrderId",
 * "chargeType","chargeData":{...}}}}. Text that does not parse gives code -1.
 */
public class OrderInfoResult4WX {
    private int code = -1;
    private String info = "";
    public OrderInfo orderInfo;

    public OrderInfoResult4WX parse(String json) {
        try {
            // getJSONObject and getInt throw when result or its code is missing, and the catch
            // then leaves code at -1.
            JSONObject result = new JSONObject(json).getJSONObject("result");
            code = result.getInt("code");
            info = result.optString("info");
            JSONObject order = result.optJSONObject("orderInfo");
            // orderInfo stays null when the reply has no orderInfo object, even with code 0, so
            // callers must check it.
            if (order != null) {
                orderInfo = new OrderInfo();
                orderInfo.platformOrderId = order.optString("platformOrderId");
                orderInfo.chargeType = order.optString("chargeType");
                orderInfo.chargeData = order.optJSONObject("chargeData");
            }
        } catch (Exception e) {
            // info becomes the exception's message, and String.valueOf turns a null message into
            // "null".
            info = String.valueOf(e.getMessage());
        }
        return this;
    }

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }
}
