/*
 * Two-way answer of a call: one method for success, one for failure with a code.
 */
package com.alritra.sdk.sdk_inter_layer.interfaces;

/**
 * Result of a call: the result text on success, else the error code and info.
 */
public interface BaseCallback {
    void onSuccess(String msg);

    void onFail(int code, String msg);
}
