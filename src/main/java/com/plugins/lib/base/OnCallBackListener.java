/*
 * One-method string callback; TimerTools passes each tick count through it as text.
 */
package com.plugins.lib.base;

public interface OnCallBackListener {
    void onCallBack(String s);
}
