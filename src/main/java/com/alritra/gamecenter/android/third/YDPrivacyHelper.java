/*
 * Reads the agreement texts and links for the login screens from ThirdSDKManager's string
 * settings; each getter is one lookup by a fixed key, with no caching here.
 */
package com.alritra.gamecenter.android.third;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;

/**
 * The agreement links shown on the login screens, read from the settings. The children's
 * protocol is optional: it is shown only when both its text and link are set.
 */
public class YDPrivacyHelper {

    public static String getPrivacyLink() {
        return ThirdSDKManager.getString("ty_sdk_privacy_link");
    }

    /**
     * 用户协议链接
     */
    public static String getProtocol() {
        return ThirdSDKManager.getString("ty_sdk_protocol_link");
    }

    /**
     * The text and the link are separate settings, so check both before showing the children's
     * protocol.
     */
    public static String getChildrenProtocolText() {
        return ThirdSDKManager.getString("ty_sdk_children_protocol_text");
    }

    public static String getChildrenProtocolLink() {
        return ThirdSDKManager.getString("ty_sdk_children_protocol_link");
    }
}
