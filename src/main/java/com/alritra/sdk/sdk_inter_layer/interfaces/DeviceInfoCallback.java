/*
 * Success or failure answer of a device info request.
 */
package com.alritra.sdk.sdk_inter_layer.interfaces;

/**
 * onSuccess gets the device id.
 */
public interface DeviceInfoCallback {
    void onSuccess(String msg);

    void onFail(int code, String msg);
}
