/*
 * A plug-in that answers side commands, registered by name in ExtendSDKs.
 */
package com.alritra.gamecenter.android.thirdSDK;

import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.gameutil.request.WXAuthorizeReq;
import com.alritra.gamesdk.gameutil.request.WeChatAuthInfoReq;

/**
 * Receives SDKAPI.thirdExtend commands: login.thirdExtendInfo holds the command and login.extend
 * takes the answer.
 */
public interface SDKExtend {
    void command(LoginEventData.Login login);

    /**
     * Callback pair for WeChat auth: one method takes auth-info requests and the other takes
     * authorize requests.
     */
    interface RequestWXAuthInfo {
        void getWXAuthInfo(WeChatAuthInfoReq weChatAuthInfoReq);

        void requestWXAuthorize(WXAuthorizeReq wxAuthorizeReq);
    }
}
