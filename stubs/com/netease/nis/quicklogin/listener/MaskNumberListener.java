/*
 * Stand-in for NetEase Yidun quicklogin (one-pass phone login), which no registry serves; see
 * QuickLogin.
 */
package com.netease.nis.quicklogin.listener;

import android.widget.TextView;

public interface MaskNumberListener {
    /**
     * Called once the auth screen shows the masked number in view.
     */
    void onGetMaskNumber(TextView view, String maskNumber);
}
