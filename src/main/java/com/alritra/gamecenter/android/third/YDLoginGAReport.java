/*
 * Builds and sends the GA analytics events of the Yidun login flow. Each report method takes its
 * base parameters from YiDunSDKLogParams, appends its own fields, and sends them through track as
 * a LOGIN event. The two init reports go instead through SDKGAReportProxy with a GAContext naming
 * the yidunlogin channel. Booleans are sent as the strings true and false, and failures add the
 * common error fields through error.
 */
package com.alritra.gamecenter.android.third;

import android.text.TextUtils;

import com.barton.log.builder.ParamsBuilder;
import com.barton.log.ebarton.EventType;
import com.alritra.gamesdk.event.data.LoginEventData.Login;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.util.GAContext;
import com.alritra.gamesdk.util.GAUtil;
import com.alritra.gamesdk.util.SDKGAReportProxy;

import java.util.HashMap;
import java.util.List;

/**
 * GA events of the Yidun login flow. Every event carries the channel parameters of
 * YiDunSDKLogParams; phone numbers are reported as they are passed in, tokens never.
 */
public class YDLoginGAReport implements YiDunConstant {
    private static final YDLoginGAReport sIns = new YDLoginGAReport();

    /**
     * Built once for the singleton; only the init reports use it.
     */
    private final GAContext mGAContext = new GAContext()
            .setChannelType("yidunlogin")
            .setChannelUpdateTime(YIDUN_UPDATE_TIME)
            .setChannelVersion(YIDUN_CHANNEL_VERSION);

    public static YDLoginGAReport getInstance() {
        return sIns;
    }

    private YDLoginGAReport() {
    }

    public void reportInitStartEvent() {
        new SDKGAReportProxy().reportInitStart(mGAContext);
    }

    public void reportInitSuccEvent() {
        new SDKGAReportProxy().reportInitSucc(mGAContext);
    }

    public void reportAuthOnCreate() {
        // The one-key support flag is sent on every create; the hidden login types go as a second
        // event only when there are any, joined with commas, e.g. [weixin, tyGuest] gives
        // weixin,tyGuest.
        track(EVENT_AUTH_ONCREATE, params()
                .append(SDK_FLAG_SUPPORT_ONE_KEY, String.valueOf(YDRBStatus.getInstance().isSupportOneKey())));
        List<String> hideTypes = YiDunSDKLogParams.getInstance().getHideLoginType();
        if (!hideTypes.isEmpty()) {
            track(SDK_C_GAME_LOGIN_TYPE_HIDE, params().append("sdk_hide_login_type", TextUtils.join(",", hideTypes)));
        }
    }

    public void reportAuthClickOtherLoginView(String viewName) {
        track(EVENT_AUTH_CLICK_OTHER_LOGIN_VIEW, params().append(PARAMS_CLICK_VIEW_NAME, viewName));
    }

    /**
     * Same event as the one-argument form, with a phone number and code added.
     */
    public void reportAuthClickOtherLoginView(String viewName, String phoneNumber, String phoneCode) {
        track(EVENT_AUTH_CLICK_OTHER_LOGIN_VIEW, params().append(PARAMS_CLICK_VIEW_NAME, viewName)
                .append(PARAMS_PHONE_NUMBER, phoneNumber)
                .append(PARAMS_PHONE_CODE, phoneCode));
    }

    public void reportAuthClickVerifyCodeView(String phoneNumber, String phoneRegx, String privacyState) {
        // The next-step click reuses the other-login-view event, told apart by the view name
        // next_step, and carries the number, its check result and the privacy box state.
        track(EVENT_AUTH_CLICK_OTHER_LOGIN_VIEW, params().append(PARAMS_CLICK_VIEW_NAME, "next_step")
                .append(PARAMS_PHONE_NUMBER, phoneNumber)
                .append(PARAMS_PHONE_REGX, phoneRegx)
                .append(PARAMS_PRIVACY_CB_STATE, privacyState));
    }

    public void reportInputNumberEnd(String phoneNumber, boolean phoneRegx) {
        // phoneRegx is the result of the number check, sent as true or false.
        track(SDK_C_ENTER_NUMBER_END, params().append(PARAMS_PHONE_NUMBER, phoneNumber)
                .append(PARAMS_PHONE_REGX, String.valueOf(phoneRegx)));
    }

    public void reportSendSMSStart(String mobile, String flowPage) {
        track("sdk_c_send_sms_start", params().append(PARAMS_PHONE_NUMBER, mobile).append(SDK_C_FLOW_PAGE, flowPage));
    }

    public void reportSendSMSSucc(String mobile, String resp, String flowPage) {
        track("sdk_c_send_sms_succ", params().append(PARAMS_PHONE_NUMBER, mobile)
                .append(PARAMS_SEND_SMS_RESP, resp)
                .append(SDK_C_FLOW_PAGE, flowPage));
    }

    public void reportSendSMSFail(String mobile, String msg, String code, String flowPage) {
        // Failure events add the error fields from error on top of the number and the flow page.
        track("sdk_c_send_sms_fail", error(params().append(PARAMS_PHONE_NUMBER, mobile), msg, code)
                .append(SDK_C_FLOW_PAGE, flowPage));
    }

    public void reportVerifySMSStart(String phoneNumber, String phoneCode) {
        track("sdk_c_verify_sms_start", params().append(PARAMS_PHONE_NUMBER, phoneNumber)
                .append(PARAMS_PHONE_CODE, phoneCode));
    }

    public void reportVerifySMSSucc(String resp) {
        track("sdk_c_verify_sms_succ", params().append(PARAMS_VERIFY_SMS_RESP, resp));
    }

    public void reportVerifySMSFail(String msg, String code) {
        track("sdk_c_verify_sms_fail", error(params(), msg, code));
    }

    public void reportLoginByTokenStart(HashMap<String, String> extras, String loginType) {
        // All extras go in as parameters alongside the login channel type.
        track("sdk_c_login_by_token_start", params().append(extras).append("sdk_login_channel_type", loginType));
    }

    public void reportLoginByTokenSucc(HashMap<String, String> extras, String loginType) {
        track("sdk_c_login_by_token_succ", params().append(extras).append("sdk_login_channel_type", loginType));
    }

    public void reportPrefetchMobileStart() {
        track(EVENT_PREFETCH_MOBILE_START, params());
    }

    public void reportPrefetchMobileSucc(String ydToken, String mobile) {
        // Only whether a ydToken came back is sent, as true or false, never the token itself.
        track(EVENT_PREFETCH_MOBILE_SUCC, params().append(EVENT_PREFETCH_NUMBER, mobile)
                .append(EVENT_PREFETCH_YDTOKEN, String.valueOf(!TextUtils.isEmpty(ydToken))));
    }

    public void reportPrefetchMobileFail(String ydToken, String msg) {
        // ydToken is not sent; msg goes in as the error message with a fixed code string.
        track(EVENT_PREFETCH_MOBILE_FAILED, error(params(), msg, "defualt_params"));
    }

    public void reportLoginByYDStart(Login login) {
        track("sdk_c_login_by_yidun_start", GAUtil.appendInternalChannelName(login, params()));
    }

    public void reportLoginByYDSucc(Login login) {
        track("sdk_c_login_by_yidun_succ", GAUtil.appendInternalChannelName(login, params()));
    }

    public void reportLoginByYDFail(Login login, String msg) {
        // Failure adds the error fields with msg and a fixed code string.
        track("sdk_c_login_by_yidun_fail", error(GAUtil.appendInternalChannelName(login, params()), msg, "defualt_params"));
    }

    public void reportTogglePrivacyPolicy(String viewName, boolean checked) {
        // The new state of the box is sent with the view that was tapped.
        track(EVENT_CLICK_PRIVACY_CHECK, params().append(PARAMS_CLICK_VIEW_NAME, viewName)
                .append(PARAMS_PRIVACY_CB_STATE, String.valueOf(checked)));
    }

    public void reportYDLoginActShow(String flowPage) {
        // The privacy box state is read from YDRBStatus when the page shows.
        track(EVENT_YIDUN_LOGIN_ACT_SHOW, params().append(SDK_C_FLOW_PAGE, flowPage)
                .append(SDK_C_PRIVACY_STATE, String.valueOf(YDRBStatus.getInstance().isYDCheckBoxStatus())));
    }

    /**
     * The message of a success is the login result, which holds the token, so only the code goes.
     */
    public void reportYDLoginSucc(int code, String msg) {
        track(SDK_C_YIDUN_LOGIN_SUCC, params().append(SDK_LOGIN_CALLBACK_CODE, String.valueOf(code)));
    }

    public void reportYDLoginFail(int code, String msg) {
        // Failure and cancel send msg as well as the code.
        track(SDK_C_YIDUN_LOGIN_FAILED, params().append(SDK_LOGIN_CALLBACK_CODE, String.valueOf(code))
                .append(SDK_LOGIN_CALLBACK_MSG, msg));
    }

    public void reportYDLoginCancel(int code, String msg) {
        track(SDK_C_YIDUN_LOGIN_CANCEL, params().append(SDK_LOGIN_CALLBACK_CODE, String.valueOf(code))
                .append(SDK_LOGIN_CALLBACK_MSG, msg));
    }

    private static ParamsBuilder params() {
        return YiDunSDKLogParams.getInstance().newParamsBuilder();
    }

    private static ParamsBuilder error(ParamsBuilder builder, String msg, String code) {
        // Marks the event abnormal and adds msg and code, e.g. error(b, "timeout", "-1") adds
        // sdk_error_msg timeout, sdk_error_code -1 and sdk_event_type abnormal.
        return builder.append("sdk_error_msg", msg)
                .append("sdk_error_code", code)
                .append("sdk_event_type", "abnormal");
    }

    private static void track(String event, ParamsBuilder builder) {
        // Every event except the init ones goes out here as an EventType.LOGIN event of the GA
        // SDK.
        GASDKMnanger.getGASDK().track(EventType.LOGIN, event, builder);
    }
}
