/*
 * Answer of a logout, with a code and info on failure.
 */
package com.alritra.sdk.sdk_inter_layer.interfaces;

/**
 * onSuccess once the user is logged out.
 */
public interface LogoutCallback {
    void onSuccess(String msg);

    void onFail(int code, String msg);
}
