/*
 * Pay callback adapter for charges; it adds nothing to PayImpl, so charge and pay results are
 * answered alike.
 */
package com.alritra.sdk.sdk_inter_login_impl;

import com.alritra.sdk.sdk_inter_layer.params.PayParams;

/**
 * Answers the pay callback carried in PayParams for a charge, as PayImpl does for a pay: 0 with
 * the order, else the code and info (-2 when the player cancelled).
 */
public class ChargeImpl extends PayImpl {
    public ChargeImpl(PayParams payParams) {
        super(payParams);
    }
}
