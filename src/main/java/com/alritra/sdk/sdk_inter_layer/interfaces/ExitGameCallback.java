/*
 * Answer of an exit request, with a code and info on failure.
 */
package com.alritra.sdk.sdk_inter_layer.interfaces;

/**
 * onSuccess when the player confirms leaving the game.
 */
public interface ExitGameCallback {
    void onSuccess(String msg);

    void onFail(int code, String msg);
}
