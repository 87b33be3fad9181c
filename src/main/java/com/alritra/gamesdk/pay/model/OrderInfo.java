/*
 * A plain holder filled by OrderInfoResult4WX.parse; platformOrderId is what QueryOrder sends when
 * asking whether the order is paid.
 */
package com.alritra.gamesdk.pay.model;

import org.json.JSONObject;

/**
 * An order created on the server. chargeData holds what the pay plug-in needs: the WeChat pay
 * request fields for "weixin", the code url for the QR-code pay.
 */
public class OrderInfo {
    public String platformOrderId;
    public String chargeType;
    public JSONObject chargeData;
}
