package com.alritra.sdk.sdk_inter_layer.interfaces;

/**
 * Hears of each paid order that the game should deliver, with the order as JSON text.
 */
public interface LocalDeliverListener {
    void onDeliver(String orderJson);
}
