/*
 * Shared keys, analytics event names and parameter names for the one-pass login flow. They are
 * declared in an interface, so every field is implicitly public static final. The strings are used
 * as they are, so changing a value changes what gets recorded or looked up by the code that uses
 * it, while existing data stays under the old string.
 */
package com.alritra.gamecenter.android.third;

public interface YiDunConstant {


    String YIDUN_CHANNEL_VERSION = "io.github.yidun:quicklogin:3.5.3";
    String SDK_C_FLOW_PAGE = "sdk_flow_page";
    String SDK_C_PRIVACY_STATE = "proj_privacy_cb_state";

    /** Yidun 更新日期 **/
    String YIDUN_UPDATE_TIME = "2025-07-02";

    // 一些 key
    String SDK_LOGIN_CALLBACK_CODE = "sdk_login_callback_code";
    String SDK_LOGIN_CALLBACK_MSG = "sdk_login_callback_msg";
    String SDK_FLAG_SUPPORT_ONE_KEY = "sdk_flag_support_one_key";

    // statis
    String EVENT_PREFETCH_NUMBER = "event_prefetch_number";
    String EVENT_PREFETCH_YDTOKEN = "event_prefetch_ydtoken";
    /**
     * PARAMS_ entries name parameter keys attached to events, while the EVENT_ and SDK_C_ entries
     * name the events themselves.
     */
    String PARAMS_VERIFY_SMS_RESP = "verify_sms_resp";
    String PARAMS_SEND_SMS_RESP = "send_sms_resp";
    String PARAMS_PHONE_CODE = "string_phone_code";
    String PARAMS_PHONE_NUMBER = "string_phone_number";
    String PARAMS_PHONE_REGX = "string_phone_regx";
    String PARAMS_CLICK_VIEW_NAME = "click_view_name";
    String PARAMS_PRIVACY_CB_STATE = "privacy_cb_state";

    /**
     * The three number-fetch events share one prefix and differ only in the start, succ and fail
     * suffix.
     */
    String EVENT_PREFETCH_MOBILE_START = "sdk_c_get_yidun_number_start";
    String EVENT_PREFETCH_MOBILE_SUCC = "sdk_c_get_yidun_number_succ";
    String EVENT_PREFETCH_MOBILE_FAILED = "sdk_c_get_yidun_number_fail";

    /** 一键登录输入手机号框事件 **/
    String SDK_C_ENTER_NUMBER_END = "sdk_c_enter_number_end";

    /** 一键登录成功 **/
    String SDK_C_YIDUN_LOGIN_SUCC = "sdk_c_yidun_login_succ";
    /** 一键登录失败 **/
    String SDK_C_YIDUN_LOGIN_FAILED = "sdk_c_yidun_login_failed";
    /** 一键登录取消 **/
    String SDK_C_YIDUN_LOGIN_CANCEL = "sdk_c_yidun_login_cancel";
    /** 游戏隐藏不显示（一键登录、微信登录、游客身份登录）的某一个登录方式 **/
    String SDK_C_GAME_LOGIN_TYPE_HIDE = "sdk_c_game_login_type_hide";
    /** 进入一键登录 act 页面 **/
    String EVENT_YIDUN_LOGIN_ACT_SHOW = "sdk_c_yidun_login_act_show";
    /** 授权页面创建事件 **/
    String EVENT_AUTH_ONCREATE = "sdk_c_auth_activity_oncreate";
    /** 其它方式登录事件 **/
    String EVENT_AUTH_CLICK_OTHER_LOGIN_VIEW = "sdk_c_auth_click_other_login_view";
    /** 页面协议勾选点击事件 **/
    String EVENT_CLICK_PRIVACY_CHECK = "sdk_c_yidun_privacy_policy_check";
}
