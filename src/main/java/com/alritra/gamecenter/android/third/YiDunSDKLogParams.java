/*
 * Holds process-wide parameters for login event logs: the channel credentials, the login data of
 * the attempt in progress, and the last login track id. newParamsBuilder merges these into a fresh
 * builder each time it is called. Which login types to hide is read from the YDRBStatus flags.
 */
package com.alritra.gamecenter.android.third;

import android.text.TextUtils;

import com.barton.log.builder.ParamsBuilder;
import com.alritra.gamesdk.event.data.LoginEventData.Login;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;

import java.util.ArrayList;
import java.util.List;

public class YiDunSDKLogParams {

    private String loginTrackId;

    private String secretId;

    private String businessId;

    private Login loginData;

    /**
     * The fixed channel fields and credentials are always appended. The login-specific fields are
     * added only while login data is set.
     */
    public ParamsBuilder newParamsBuilder() {
        ParamsBuilder builder = SDKParamsBuilder.newInstance();
        // 渠道类型
        builder.append("sdk_login_channel_type", "yidunlogin");
        // 渠道初始化的方式
        builder.append("sdk_channel_init_type", "yidunlogin");
        // sdk渠道版本
        builder.append("sdk_channel_version", YiDunConstant.YIDUN_CHANNEL_VERSION);
        // 渠道更新时间
        builder.append("sdk_channel_update_time", YiDunConstant.YIDUN_UPDATE_TIME);
        builder.append("yidun_secret_id", secretId);
        builder.append("yidun_business_id", businessId);
        builder.append("yidun_v2", "true");
        if (loginData != null) {
            // Side effect: the track id is cached for getLoginTrackId, and becomes "" when the
            // extras are missing or hold an empty value.
            loginTrackId = loginData.extras != null && !TextUtils.isEmpty(loginData.extras.get("sdk_login_track_id"))
                    ? loginData.extras.get("sdk_login_track_id") : "";
            String sdkInterfaceType = loginData.extras != null && loginData.extras.containsKey("sdk_interface_type")
                    ? loginData.extras.get("sdk_interface_type") : "";
            //登录追踪ID
            builder.append("sdk_login_track_id", loginTrackId);
            //授权类型
            builder.append("sdk_interface_type", sdkInterfaceType);
            // Every extra is appended after the named fields.
            builder.append(loginData.extras);
            //登录方式
            builder.append("sdk_event_type", "normal");
        }
        return builder;
    }

    /**
     * Stores the credentials that every later newParamsBuilder call appends; before this is called
     * they are null.
     */
    public void addChannelParams(String YIDUN_SECRET_ID, String YIDUN_BUSINESS_ID) {
        this.secretId = YIDUN_SECRET_ID;
        this.businessId = YIDUN_BUSINESS_ID;
    }

    public void setLoginData(Login loginData) {
        this.loginData = loginData;
    }

    /**
     * Returns the value cached by the last newParamsBuilder call that had login data. It is null
     * until then, and it keeps its value after the login data is cleared.
     */
    public String getLoginTrackId() {
        return loginTrackId;
    }

    /**
     * Returns a new list each call, with "weixin" before "guest" when both are hidden, and an
     * empty list when neither is.
     */
    public List<String> getHideLoginType() {
        List<String> hideLoginTypes = new ArrayList<>();
        if (YDRBStatus.getInstance().isHideWx()) {
            hideLoginTypes.add("weixin");
        }
        if (YDRBStatus.getInstance().isHideGuest()) {
            hideLoginTypes.add("guest");
        }
        return hideLoginTypes;
    }

    private YiDunSDKLogParams() {
    }

    public static YiDunSDKLogParams getInstance() {
        return Holder.ins;
    }

    /**
     * The holder class creates the instance on the first getInstance call, using the JVM's
     * class-initialization guarantee.
     */
    private static class Holder {
        private static final YiDunSDKLogParams ins = new YiDunSDKLogParams();
    }
}
