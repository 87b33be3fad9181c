/*
 * Stand-in for NetEase Yidun quicklogin (one-pass phone login), which no registry serves; see
 * QuickLogin.
 */
package com.netease.nis.quicklogin.listener;

import org.json.JSONObject;

/**
 * Answer of QuickLogin.onePass: the token once the player logs in on the auth screen.
 */
public interface QuickLoginTokenListener {
    void onGetTokenSuccess(String token, String accessCode);

    void onGetTokenError(String token, String msg);

    void onCancelGetToken();

    boolean onExtendMsg(JSONObject extendMsg);

    void onGetMobileNumberSuccess(String token, String mobileNumber);
}
