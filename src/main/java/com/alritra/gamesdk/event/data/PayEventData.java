/*
 * Payment payloads: PayReq is what the game asks for, and PayData bundles it with the chosen pay
 * type, product and order as one pay moves through the SDK.
 */
package com.alritra.gamesdk.event.data;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.pay.model.OrderInfo;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.pay.model.ProductInfo;

import java.util.HashMap;

public class PayEventData {

    /**
     * CHARGE_DIRECT is a charge (SDKAPI.charge); every other pay buys a product.
     */
    public enum ProductType {
        CHARGE_DIRECT, PRODUCT
    }

    /**
     * What the game asks to buy. pay is the callback that answers this request.
     */
    public static class PayReq {
        public String prodId;
        public String gameId;
        public String prodName;
        public int prodCount;
        /**
         * The price is kept as the text the game gave.
         */
        public String prodPrice;
        public String appInfo;
        /**
         * Starts empty rather than null, so extras can be added without a null check.
         */
        public HashMap<String, String> extra = new HashMap<>();
        /**
         * Defaults to PRODUCT; only a charge needs to set CHARGE_DIRECT.
         */
        public ProductType productType = ProductType.PRODUCT;
        public SDKCallBack.Base1 pay;
    }

    /**
     * One pay as it goes through the SDK. obj is the raw order-create answer handed to the pay
     * plug-in's onOrderBack.
     */
    public static class PayData {
        public PayReq payReq;
        public PayType payType;
        public ProductInfo productInfo;
        public OrderInfo orderInfo;
        public Object obj;
    }
}
