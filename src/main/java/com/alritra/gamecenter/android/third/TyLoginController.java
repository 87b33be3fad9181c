/*
 * Keeps one shared controller that drives the code-auth login screens as a state machine over five
 * CodeAuthUIState objects, with the current one held in mState and switched by initState or the
 * transformToState methods. It also runs the login work those screens ask for: sending and
 * checking SMS codes through LoginNetMsgCenter Rx subscribers, third-party login by publishing a
 * THIRD_LOGIN event, and one-tap login from stored LoginRecordEntity tokens. Successful logins are
 * saved with saveLoginEntity and passed to the global SDKCallBacks login listener. showTyLoginUI
 * stores the login request and listener that later logins reuse, onCodeAuthCreate registers the
 * activity that transformToState refreshes, and clearState resets the per-session fields.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.alritra.gamecenter.android.activity.CodeAuthLoginActivity;
import com.alritra.gamecenter.android.activity.CodeAuthUIState;
import com.alritra.gamecenter.android.activity.DelLocalUserState;
import com.alritra.gamecenter.android.activity.InputPhoneNumberState;
import com.alritra.gamecenter.android.activity.InputVerifyCodeState;
import com.alritra.gamecenter.android.activity.SelectedLoginUserState;
import com.alritra.gamecenter.android.activity.ShowLocalUserListState;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.event.data.ViewEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.LoginResult;
import com.alritra.gamesdk.login.model.TokenResult;
import com.alritra.gamesdk.login.model.VerifyCodeModel;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * Controller for the login pages
 * 1. 负责发送验证码
 * 2. 负责本地登录列表的登录逻辑
 * 3. 负责切换多个登录页面的状态
 */
public class TyLoginController extends BaseLoginController {
    /**
     * Values for closeFor, read through getCloseFor after the screens close; loginByToken sets
     * CLOSE_FOR_SUCC just before finishing the activity.
     */
    public static final int CLOSE_FOR_CLOSE = 0;
    public static final int CLOSE_FOR_SUCC = 1;
    public static final int CLOSE_FOR_SWITCH_ONE_KEY = 2;
    /**
     * volatile so that the double-checked locking in getIns never hands out a reference to a
     * half-built instance.
     */
    private static volatile TyLoginController sIns;
    private final YDLoginGAReport mGAReport = YDLoginGAReport.getInstance();
    /**
     * Null until initState or a transformToState call, and set back to null by clearState.
     */
    private CodeAuthUIState mState = null;

    /**
     * The five states are built once with this controller and live as long as the singleton;
     * closeListView compares mState to them by reference.
     */
    public final CodeAuthUIState mShowLocalUserListState = new ShowLocalUserListState(this);
    public final CodeAuthUIState mDelLocalUserState = new DelLocalUserState(this);
    public final CodeAuthUIState mSelectedLoginUserState = new SelectedLoginUserState(this);
    public final CodeAuthUIState mInputPhoneNumberState = new InputPhoneNumberState(this);
    public final CodeAuthUIState mInputVerifyCodeState = new InputVerifyCodeState(this);
    private String inputPhoneNumber;
    private LoginListener mCurrentLoginListener;
    private LoginEventData.Login mCurrentLogin;
    private List<LoginRecordEntity> allLoginRecords;
    private LoginRecordEntity selectedLoginRecord;
    private CodeAuthUIState mMarkStartActivityState;
    private LoginRecordEntity frequentEntity = null;
    /**
     * Set by onCodeAuthCreate and cleared by onCodeAuthDestroy; transformToState calls updateUI on
     * it, so it must be set while that runs.
     */
    private CodeAuthLoginActivity mActivity;
    private int closeFor = CLOSE_FOR_CLOSE; // 登录页面关闭后的行为： 0：单纯关闭 1：登录成功 2：切换一键登录

    /**
     * The outer null check skips locking once the instance exists, and the inner one stops two
     * threads that both saw null from creating two controllers.
     */
    public static TyLoginController getIns() {
        if (sIns == null) {
            synchronized (TyLoginController.class) {
                if (sIns == null) {
                    sIns = new TyLoginController();
                }
            }
        }
        return sIns;
    }

    private TyLoginController() {
    }

    public void onApplicationCreate(Application application) {

    }

    public void onActivityCreate(Activity activity) {

    }

    public void showTyLoginUI(Activity activity, LoginEventData.Login login,
                              CodeAuthUIState state, final LoginListener listener) {
        // The report tag is built from the state's class name, e.g.
        // "code_auth_login_activity_InputPhoneNumberState". The field mState is not changed here.
        mGAReport.reportAuthClickOtherLoginView("code_auth_login_activity_" + state.getClass().getSimpleName());
        // These two fields are overwritten on every call, and later logins
        // (loginByLoginRecordEntity, loginByThirdSDK) read them, so they act for the most recent
        // request.
        this.mCurrentLoginListener = listener;
        this.mCurrentLogin = login;
        CodeAuthLoginActivity.startToIt(activity, state);
        // 不做入场动画效果
        activity.overridePendingTransition(0, 0);
    }

    /**
     * 发送验证码
     *
     * @param activity
     * @param mobile
     * @param callback 结果回调, 仅在发送验证码成功时以int值0回调，String值为手机号
     * @param flowPage
     */
    public void sendSmsCode(final Activity activity, final String mobile, final SDKCallBack.Base1 callback, final String flowPage) {
        // 加入trackId
        HashMap<String, String> extras = new HashMap<>();
        extras.put("sdk_login_track_id", YiDunSDKLogParams.getInstance().getLoginTrackId());

        final String methodName = Thread.currentThread().getStackTrace()[2].getMethodName();
        mGAReport.reportSendSMSStart(mobile, flowPage);
        ViewEventData.LoginClick loginClick = new ViewEventData.LoginClick();
        loginClick.typeVerifyCode = "register";
        loginClick.account = mobile;
        LoginNetMsgCenter.getInstance().requestVerifyCode(activity, loginClick, extras)
                .subscribe(new Subscriber<JSONObject>() {

                    @Override
                    public void onCompleted() {

                    }

                    // Network and captcha errors are left to SDKWrapper's handlers, and anything
                    // else is toasted; callback is not called on failure, matching its contract of
                    // firing only on success.
                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(e.getLocalizedMessage(), e);
                        if (!SDKWrapper.getInstance().handledNetworkError(e)
                                && !SDKWrapper.getInstance().handledCaptchaError(e)) {
                            SDKToast.Toast(e.getMessage());
                        }
                        mGAReport.reportSendSMSFail(mobile, e.getMessage(), "defualt_params", flowPage);
                    }

                    @Override
                    public void onNext(JSONObject entity) {
                        // The raw JSON is parsed into a VerifyCodeModel, and onGetCode decides
                        // between success and failure from its result code.
                        VerifyCodeModel verifyCodeModel = new Gson().fromJson(entity.toString(), VerifyCodeModel.class);
                        onGetCode(verifyCodeModel, loginClick, entity, mobile, callback, methodName, flowPage);
                    }
                });
    }

    /**
     * 校验验证码是否正确
     *
     * @param activity
     * @param phoneNumber 手机号
     * @param smsCode     验证码
     * @param callback    结果回调  int值为0表示校验并登录成功，为1表示失败，失败时String值为错误信息
     */
    public void verifySmsCode(final CodeAuthLoginActivity activity, final String phoneNumber, String smsCode,
                              final SDKCallBack.Base1 callback) {

        mGAReport.reportVerifySMSStart(phoneNumber, smsCode);

        ViewEventData.LoginClick loginClick = new ViewEventData.LoginClick();
        loginClick.account = phoneNumber;
        loginClick.smsCode = smsCode;
        // Each branch of the response handling below dismisses this dialog before calling
        // callback.
        showLoadingDialog(activity);
        LoginNetMsgCenter.getInstance().checkSmsVerifyCode(activity, loginClick)
                .subscribe(new Subscriber<JSONObject>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        SDKLog.e(e.getLocalizedMessage(), e);
                        if (!SDKWrapper.getInstance().handledNetworkError(e)
                                && !SDKWrapper.getInstance().handledCaptchaError(e)) {
                            SDKToast.Toast(e.getMessage());
                        }
                        mGAReport.reportVerifySMSFail(e.getMessage(), "defualt_params");
                        dismissLoadingDialog();

                        callback.callback(1, e.getMessage());
                    }

                    @Override
                    public void onNext(JSONObject entity) {
                        SDKLog.d("JSON====>" + entity.toString());

                        TokenResult result = new TokenResult().parse(entity.toString());
                        final String token = result.token;
                        // A response counts as valid only with code 0 and a non-empty token;
                        // otherwise the server's info text is reported and returned through
                        // callback with 1.
                        if (result.getCode() == 0 && !TextUtils.isEmpty(token)) {

                            mGAReport.reportVerifySMSSucc(entity.toString());

                            EventBus.publish("REGISTER_SUCCESS_DATA", entity);
                            HashMap<String, String> loginMap = new HashMap<String, String>();
                            loginMap.put("sdk_login_channel_type", "phoneAndcode");
                            loginMap.put("sdk_event_tips", "phoneAndcode");
                            // 加入trackId
                            loginMap.put("sdk_login_track_id", YiDunSDKLogParams.getInstance().getLoginTrackId());
                            // The verified token is exchanged for a session. On success the record
                            // stores only the masked phone number, the local callback gets 0, and
                            // then the global login listener is called with 1 and the result
                            // string.
                            LoginManager.getInstance().loginByToken(token, new SDKCallBack.Login() {

                                @Override
                                public void callback(int resultCode, String resultStr) {
                                    if (resultCode == 0) {
                                        LoginRecordEntity recordEntity = new LoginRecordEntity();
                                        recordEntity.loginType = "phoneAndcode";
                                        recordEntity.mobile = Utils.getMaskedPhoneNumber(phoneNumber);

                                        saveLoginEntity(recordEntity, resultStr);

                                        dismissLoadingDialog();
                                        callback.callback(0, "");

                                        SDKCallBacks.getIns().getLoginListener().callback(1, resultStr);

                                    } else {
                                        dismissLoadingDialog();
                                        callback.callback(1, resultStr);
                                    }

                                }
                            }, loginMap, true);

                        } else {
                            mGAReport.reportVerifySMSFail(result.getInfo(), String.valueOf(result.getCode()));

                            dismissLoadingDialog();
                            callback.callback(1, result.getInfo());
                        }
                    }
                });
    }


    /**
     * 当进行第三方登录时调用
     *
     * @param localSdkName
     * @param activity
     * @param base
     */
    public void loginByThirdSDK(final String localSdkName, Activity activity, final SDKCallBack.Base1 base) {

        mGAReport.reportAuthClickOtherLoginView(localSdkName);

        // An unsupported localSdkName is only logged, and base is never called in that case.
        if (ThirdSDKManager.getIns().validateLoginType(localSdkName)) {
            showLoadingDialog(activity);
            // 微信登录时3秒后强制取消loading
            if (localSdkName.equals("weixin")) {
                new CountDownTimer(3000, 3000) {
                    @Override
                    public void onFinish() {
                        dismissLoadingDialog();
                    }
                }.start();
            }
            // The SDKDirectlyLogin request is built on the current login, and its results come
            // back through the three overrides below.
            LoginEventData.SDKDirectlyLogin sdkDirectlyLogin = new LoginEventData.SDKDirectlyLogin(mCurrentLogin) {

                @Override
                public void onGetSnsIdFail(int loginCodeFailed, String errorMsg) {
                    SDKLog.d("onGetSnsIdFail, code:" + loginCodeFailed + ", msg:" + errorMsg);
                    dismissLoadingDialog();
                    // A failure code of 6 is passed on as 1004; any other failure code is passed
                    // on as 1.
                    if (loginCodeFailed == 6) {
                        base.callback(1004, errorMsg);
                    } else {
                        base.callback(1, errorMsg);
                    }

                }

                @Override
                public void onGetSnsIdSuc(final String snsId, final String wxAppId, final Bundle extras,
                                          final SDKCallBack.Sns sns) {
                    SDKLog.d("onGetSnsIdSuc, snsId:" + snsId);
                    new YDHttpService().processSnsId(extras, wxAppId, snsId, localSdkName, sns, TyLoginController.this.mCurrentLogin,
                            new YDHttpService.LoginResultCallback() {

                                @Override
                                public void onSuc(LoginResult loginResult) {
                                    SDKLog.d("processSnsId, onSuc, result:" + loginResult);
                                    LoginRecordEntity entity = new LoginRecordEntity();
                                    entity.loginType = localSdkName;
                                    saveLoginEntity(entity, loginResult.getJson());

                                    // sdkName on the shared mCurrentLogin is swapped to the
                                    // third-party name only while parseLoginResult runs, then
                                    // restored, so later logins still see the original name.
                                    String oldSdkName = TyLoginController.this.mCurrentLogin.sdkName;
                                    TyLoginController.this.mCurrentLogin.sdkName = localSdkName;
                                    LoginManager.getInstance().parseLoginResult(SDKWrapper.getInstance().getContext(), loginResult.getJson()
                                            , null, TyLoginController.this.mCurrentLogin);
                                    TyLoginController.this.mCurrentLogin.sdkName = oldSdkName;
                                    dismissLoadingDialog();

                                    base.callback(0, "succ");
                                }

                                @Override
                                public void onFail(int loginCodeFailed, String errorMsg, LoginEventData.Login login) {
                                    SDKLog.d("processSnsId, onFail, loginCodeFailed:" + loginCodeFailed + ", errorMsg:" + errorMsg);
                                    dismissLoadingDialog();
                                    base.callback(1, errorMsg);
                                }
                            });
                }

                @Override
                public void onGetToken(String value) {
                    super.onGetToken(value);
                    SDKLog.d("onGetToken, onGetToken:" + value);
                    HashMap<String, String> extras = new HashMap<String, String>();
                    extras.put("sdk_login_channel_type", "tyGuest");
                    extras.put("sdk_internal_channel_name", "yidunlogin");
                    // 加入trackId
                    extras.put("sdk_login_track_id", YiDunSDKLogParams.getInstance().getLoginTrackId());
                    // The token is logged in under the tyGuest channel type. Success saves a
                    // record, answers base with 0 and then notifies the global listener with 1;
                    // failure only answers base with 1.
                    LoginManager.getInstance().loginByToken(value, new SDKCallBack.Login() {
                        @Override
                        public void callback(int resultCode, String resultStr) {
                            SDKLog.d("loginByToken, code:" + resultCode + ", msg:" + resultStr);
                            dismissLoadingDialog();

                            if (resultCode == 0) {
                                LoginRecordEntity entity = new LoginRecordEntity();
                                entity.loginType = sdkName;

                                saveLoginEntity(entity, resultStr);

                                base.callback(0, "succ");
                                SDKCallBacks.getIns().getLoginListener()
                                        .callback(1, resultStr);
                            } else {
                                base.callback(1, resultStr);
                            }
                        }
                    }, extras, true);
                }
            };
            sdkDirectlyLogin.internalChannelName = "yidunlogin";
            sdkDirectlyLogin.setProxySdkName(localSdkName);
            // The request is handed off by publishing it on THIRD_LOGIN after setting its channel
            // and proxy names.
            EventBus.publish("THIRD_LOGIN", sdkDirectlyLogin);

            SDKLog.i("third SDK Login:[" + localSdkName + "]");
        } else {
            SDKLog.e("本包不存在SDK:" + localSdkName);
        }
    }


    /**
     * Supplied to showTyLoginUI; loginByToken calls onSucc on it after a stored-token login
     * succeeds.
     */
    public static interface LoginListener {
        //登录成功
        public void onSucc();

        //关闭登录
        public void onClose();

        public void tryOpenYDUI(Activity activity, CodeAuthUIState markState, OpenYDResult result, boolean showErrorToast);

        public static interface OpenYDResult {
            //成功调起
            public void onSucc(boolean isHadLocalUserList);

            //调起失败
            public void onFail(String desc);
        }
    }

    /**
     * Returns null until showTyLoginUI has been called.
     */
    public LoginListener getLoginListener() {
        return mCurrentLoginListener;
    }

    /**
     * A null model returns without any callback or report. On code 0 the callback gets 0 and the
     * mobile from the result; on any other code the failure is reported and its info is toasted,
     * with no callback.
     */
    private void onGetCode(VerifyCodeModel verifyCodeModel, ViewEventData.LoginClick loginClick, JSONObject entity, String mobile, SDKCallBack.Base1 callback, String methodName, String flowPage) {
        if (verifyCodeModel == null) {
            return;
        }
        if (verifyCodeModel.getResult().getCode() == 0) {
            mGAReport.reportSendSMSSucc(mobile, entity.toString(), flowPage);
            callback.callback(0, verifyCodeModel.getResult().getMobile());
        } else {
            mGAReport.reportSendSMSFail(mobile, verifyCodeModel.getResult().getInfo(),
                    String.valueOf(verifyCodeModel.getResult().getCode()), flowPage);
            SDKToast.Toast(verifyCodeModel.getResult().getInfo());
        }
    }

    /**
     * Asks the inherited mService for the sorted records and is true when there is at least one.
     */
    public boolean hasLocalUserList() {
        return !mService.getSortedAllLoginRecord().isEmpty();
    }

    /**
     * 登录功能，给本地用户列表使用的
     *
     * @param recordEntity
     * @param activity
     */
    public void loginByLoginRecordEntity(final LoginRecordEntity recordEntity, final CodeAuthLoginActivity activity) {
        // 没有snsName的微信登录记录，跳转到其他登录方式
        if (recordEntity.loginType.equals("weixin")
                && recordEntity.snsName == null) {
            activity.jumpTokenLoginType(recordEntity);

        } else {

            // The listener and login stored by the last showTyLoginUI call are the ones used for
            // this login.
            final LoginListener listener = mCurrentLoginListener;
            loginByToken(mCurrentLogin, recordEntity, listener, activity);
        }
    }

    private void loginByToken(LoginEventData.Login login, final LoginRecordEntity recordEntity, final LoginListener listener, final
    CodeAuthLoginActivity activity) {
        // When login.extras is non-null, that same map is written to, so the channel-type key
        // stays on mCurrentLogin for later calls.
        final HashMap<String, String> extras = login.extras == null ? new HashMap<String, String>() : login.extras;
        extras.put("sdk_login_channel_type", "yidunlogin");
        YDLoginGAReport.getInstance().reportLoginByTokenStart(extras, "yidunlogin");

        activity.showLoading();
        LoginManager.getInstance().loginByToken(recordEntity.token, new SDKCallBack.Login() {

            @Override
            public void callback(int resultCode, String resultStr) {
                activity.dismissLoading();
                // On success the listener is told first, the record is saved only if the parsed
                // result has code 0 and login info, and then the global listener gets 1 before the
                // screens close with CLOSE_FOR_SUCC.
                if (resultCode == 0) {
                    listener.onSucc();

                    LoginResult loginResult = new LoginResult().parse(resultStr);
                    if (loginResult.getCode() == 0 && loginResult.loginInfo != null) {
                        saveLoginEntity(recordEntity, resultStr);
                    }

                    YDLoginGAReport.getInstance().reportLoginByTokenSucc(extras, recordEntity.loginType);

                    SDKCallBacks.getIns().getLoginListener().callback(1, resultStr);

                    // 表示关闭所有登录页面
                    setCloseFor(CLOSE_FOR_SUCC);
                    activity.finish();
                } else {
                    // 非网络问题导致的登录失败，切换登录方式
                    if (!isNetWorkError(resultStr)) {
                        activity.jumpTokenLoginType(recordEntity);
                    }
                }

            }

        }, extras, true);

    }

    // 判断登录失败是否是网络问题，如果是网络问题就不跳转了
    private boolean isNetWorkError(String resultStr) {
        // This is an exact string match against the localized ty_sdk_net_error_3 text, so any
        // other wording is treated as a non-network failure.
        String errorMessage = ThirdSDKManager.getString("ty_sdk_net_error_3");
        return errorMessage.equals(resultStr);
    }

    /**
     * 关闭本地账号列表页，切换为已选登录用户的页面
     */
    public void closeListView() {
        // Acts only while the local list is showing; markFrom is false, so the selected-user state
        // keeps whatever origin it already had.
        if (mState == mShowLocalUserListState) {
            transformToState(mSelectedLoginUserState, false);
        }

    }

    public void markStartActivityState(CodeAuthUIState state) {
        mMarkStartActivityState = state;
    }

    public CodeAuthUIState getMarkStartActivityState() {
        return mMarkStartActivityState;
    }

    /**
     * Unlike transformToState, this neither calls onExit on the old state nor refreshes the UI. A
     * different non-null previous state is marked as the origin, and onEnter runs even when the
     * same state is passed again.
     */
    public void initState(CodeAuthUIState state) {
        SDKLog.d("CodeAuthLoginPresenter, initState:  " + state + ", mState:" + mState);
        if (mState != null && mState != state) {
            state.markFromState(mState);
        }
        mState = state;
        if (mState != null) {
            mState.onEnter();
        }
    }

    public void onCodeAuthCreate(CodeAuthLoginActivity activity) {
        mActivity = activity;
    }

    public void onCodeAuthDestroy(CodeAuthLoginActivity activity) {
        mActivity = null;
    }

    public void logout() {

    }

    /**
     * When state equals mState, onExit and the origin marking are skipped, but onEnter and
     * mActivity.updateUI still run.
     */
    public void transformToState(CodeAuthUIState state, boolean markFrom) {
        SDKLog.d("TyLoginController, transformToState:  " + mState + " => " + state);
        if (state != mState) {
            if (mState != null) {
                mState.onExit();
            }
            // When markFrom is true, the previous state, possibly null, is recorded as the origin of
            // the new one.
            if (markFrom) {
                state.markFromState(mState);
            }
        }
        mState = state;

        if (mState != null) {
            mState.onEnter();
        }

        mActivity.updateUI();
    }

    /**
     * 状态变更，而不触发UI变更
     *
     * @param state
     * @param markFrom 是否把当前状态标记为新状态的来源状态
     */
    public void transformToStateWithoutUpdateUI(CodeAuthUIState state, boolean markFrom) {
        SDKLog.d("TyLoginController, transformToStateWithoutUpdateUI:  " + mState + " => " + state);
        if (state != mState) {
            if (mState != null) {
                mState.onExit();
            }
            if (markFrom) {
                state.markFromState(mState);
            }
        }
        mState = state;

        if (mState != null) {
            mState.onEnter();
        }

    }

    /**
     * Marks the current state as the origin of the new one by default.
     */
    public void transformToState(CodeAuthUIState state) {
        transformToState(state, true);
    }

    public CodeAuthUIState getCurrentStage() {
        return mState;
    }

    public void setInputPhoneNumber(String phoneNumber) {
        inputPhoneNumber = phoneNumber;
    }

    public String getInputPhoneNumber() {
        return inputPhoneNumber;
    }

    public int getCloseFor() {
        return closeFor;
    }

    public void setCloseFor(int closeFor) {
        SDKLog.d("setCloseFor, closeFor:" + closeFor);
        this.closeFor = closeFor;
    }

    public LoginRecordEntity getSelectedLoginRecord() {
        return selectedLoginRecord;
    }

    public void setSelectedLoginRecord(LoginRecordEntity selectedLoginRecord) {
        this.selectedLoginRecord = selectedLoginRecord;
    }

    /**
     * 返回排好序的登录记录，并刷新常用标记和默认选中项
     */
    public List<LoginRecordEntity> getLoginRecords() {
        List<LoginRecordEntity> allLoginRecords = mService.getSortedAllLoginRecord();
        SDKLog.d("getLoginRecords, entities:" + allLoginRecords.toString());
        refreshFrequentEntity(allLoginRecords);

        // 没有选中项时，默认选中第一条
        if (selectedLoginRecord == null && allLoginRecords.size() > 0) {
            // For example, with no selection and sorted records [A, B], A is selected and stays
            // selected on later calls until it is deleted or clearState runs.
            selectedLoginRecord = allLoginRecords.get(0);
        }

        SDKLog.d("getLoginRecords, entities:" + allLoginRecords.toString());
        return allLoginRecords;
    }

    /**
     * The most-used record wins, and among records with the same loginTimes the later
     * lastLoginTime wins. For A(3 logins, time 100), B(3, 200), C(2, 300), B is tagged. Full ties
     * keep the earlier record in list order, and an empty list leaves frequentEntity null.
     */
    private void refreshFrequentEntity(List<LoginRecordEntity> allLoginRecords) {
        frequentEntity = null; // 清空frequentEntity
        for (LoginRecordEntity record : allLoginRecords) {
            // Every tag is cleared first, so at most one record ends up tagged.
            record.frequentTag = false;
            if (frequentEntity == null || frequentEntity.loginTimes < record.loginTimes) {
                // 如果当前项登录次数更多，则更新 frequentEntity
                frequentEntity = record;
            } else if (frequentEntity.loginTimes == record.loginTimes &&
                    frequentEntity.lastLoginTime < record.lastLoginTime) {
                // 如果登录次数相同但最近登录时间更晚，则更新 frequentEntity
                frequentEntity = record;
            }
        }

        // 标记 frequentEntity 相应项的 frequentTag 为 true
        if (frequentEntity != null) {
            frequentEntity.frequentTag = true;
        }
    }

    public void deleteLoginAccount(LoginRecordEntity loginEntity) {
        mService.deleteLoginRecord(loginEntity);
        // The selection is compared by reference; clearing it lets the next getLoginRecords pick
        // the first remaining record.
        if (selectedLoginRecord == loginEntity) {
            selectedLoginRecord = null;
        }
    }

    /**
     * Resets the origin marks of all five states and the per-session fields without calling onExit
     * on the current state. The stored listener, login request and activity are left as they were.
     */
    public void clearState() {
        mSelectedLoginUserState.markFromState(null);
        mShowLocalUserListState.markFromState(null);
        mDelLocalUserState.markFromState(null);
        mInputPhoneNumberState.markFromState(null);
        mInputVerifyCodeState.markFromState(null);
        closeFor = CLOSE_FOR_CLOSE;
        inputPhoneNumber = "";
        mMarkStartActivityState = null;
        mState = null;
        selectedLoginRecord = null;
        frequentEntity = null;
    }


}
