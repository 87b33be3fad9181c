/*
 * Stand-in for NetEase Yidun quicklogin (one-pass phone login), which no registry serves; see
 * QuickLogin.
 */
package com.netease.nis.quicklogin.listener;

public interface ClickEventListener {
    int EVENT_CHECKBOX = 2;
    int EVENT_LOGIN_BUTTON = 4;

    /**
     * value is 1 when the privacy box is ticked, else 0.
     */
    void onClick(int eventCode, int value);
}
