/*
 * Answer of any login call, with a code and info on failure.
 */
package com.alritra.sdk.sdk_inter_layer.interfaces;

/**
 * onSuccess gets the login result as JSON text.
 */
public interface LoginCallback {
    void onSuccess(String msg);

    void onFail(int code, String msg);
}
