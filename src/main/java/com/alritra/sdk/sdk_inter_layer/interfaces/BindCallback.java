/*
 * Answer of a channel account bind, as a code with its info text.
 */
package com.alritra.sdk.sdk_inter_layer.interfaces;

public interface BindCallback {
    void onBindResult(int code, String info);
}
