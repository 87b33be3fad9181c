/*
 * Order fields the game fills before charge or pay. PayImpl answers payCallback with onSuccess on
 * code 0 and onFail otherwise; when payCallback is null, the result is only logged.
 */
package com.alritra.sdk.sdk_inter_layer.params;

import com.alritra.sdk.sdk_inter_layer.interfaces.BaseCallback;

public class PayParams {
    public String productId;
    public String gameId;
    public String productName;
    public int productCount;
    public String productPrice;
    public String gameOrderId;
    public String serverAppInfo;
    /**
     * Pay type, such as "weixin". Empty lets the player choose it.
     */
    public String chargeService;
    /**
     * Answered with the order result once the pay ends.
     */
    public BaseCallback payCallback;
}
