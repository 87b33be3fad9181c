/*
 * Two-method answer of a share call, given through ShareParams.shareCallback.
 */
package com.alritra.sdk.sdk_inter_layer.interfaces;

/**
 * Result of a share, with the channel's own error code on failure.
 */
public interface ShareCallback {
    void onSuccess(String msg);

    void onFail(int code, String msg);
}
