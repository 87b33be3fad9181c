/*
 * Stand-in for NetEase Yidun quicklogin (one-pass phone login), which no registry serves; see
 * QuickLogin.
 */
package com.netease.nis.quicklogin.listener;

import org.json.JSONObject;

/**
 * Answer of QuickLogin.prefetchMobileNumber: the token and masked number, or why there is none.
 */
public interface QuickLoginPreMobileListener {
    void onGetMobileNumberSuccess(String token, String mobileNumber);

    void onGetMobileNumberError(String token, String msg);

    void onGetTokenSuccess(String token, String accessCode);

    void onGetTokenError(String msg, int state, String backups);

    boolean onExtendMsg(JSONObject extendMsg);
}
