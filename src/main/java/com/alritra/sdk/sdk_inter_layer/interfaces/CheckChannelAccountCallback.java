/*
 * Answer of a channel account check, with the channel account token.
 */
package com.alritra.sdk.sdk_inter_layer.interfaces;

public interface CheckChannelAccountCallback {
    void onCheckResult(int code, String info, String channelAccountToken);
}
