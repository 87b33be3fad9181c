/*
 * Runs a login attempt in fixed stages: a stored-token login first, then either a list of local
 * users or a one-pass login screen, and finally a manual phone-number screen. Each stage registers
 * listener callbacks that either move to the next stage or end the attempt through onLoginSucc or
 * onLoginFail. The attempt shares state across these callbacks: the YDRBStatus in-progress flag,
 * the login data held by YiDunSDKLogParams, and one timer per attempt. onActivityCreate must run
 * before login, because the fallback stages use the stored activity. A second login call is
 * dropped while the flag is set.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alritra.gamecenter.android.activity.CodeAuthUIState;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.dialog.view.AlriTraLoadingDialog;
import com.alritra.gamesdk.event.data.LoginEventData.Login;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.util.SDKLog;

import org.json.JSONObject;

/**
 * 易盾登陆
 * 包含 token自动登陆、易盾 和 手动输入账号 的流程。
 */
public class YiDunLogin {
    private static final String TAG = "YiDunLogin";

    //登陆总限时，超时后重置登陆中状态
    private static final long LOGIN_TIME_OUT = 5000; //5s

    /**
     * Eager singleton, so every caller of ins() shares the same controllers and activity.
     */
    private static final YiDunLogin sIns = new YiDunLogin();

    public static YiDunLogin ins() {
        return sIns;
    }

    private final TokenLoginController mTokenLoginController = new TokenLoginController();
    private final YDOnePassController mYdController = new YDOnePassController();
    private final TyLoginController mTyController = TyLoginController.getIns();
    /**
     * Set by onActivityCreate; the stages after a token failure open UI on this activity rather
     * than on the Context given to login.
     */
    private Activity activity;
    /**
     * 锁同步操作
     */
    private final Object loginObject = new Object();
    private final YDLoginGAReport mGAReport = YDLoginGAReport.getInstance();

    private YiDunLogin() {
    }

    /**
     * SDK初始化
     */
    public void onApplicationCreate(Application application) {
        mTokenLoginController.onApplicationCreate(application);
        mYdController.onApplicationCreate(application);
        mTyController.onApplicationCreate(application);
    }

    /**
     * Wires the controllers to the activity, registers the result listener, and then applies the
     * login-way flags stored under the same key that command() accepts.
     */
    public void onActivityCreate(Activity activity) {
        this.activity = activity;
        mGAReport.reportInitStartEvent();
        mTokenLoginController.onActivityCreate(activity);
        mYdController.onActivityCreate(activity);
        mTyController.onActivityCreate(activity);
        initLoginListener();
        mGAReport.reportInitSuccEvent();
        configLoginWays(SDKWrapper.getInstance().getStringData("yd_config_login_way"));
    }

    public void login(Context context, Login loginData) {
        // The flag is checked outside the lock, so two calls that arrive together can both pass
        // this check; the later setLoginInProgress simply sets it again.
        if (YDRBStatus.getInstance().isLoginInProgress()) {
            SDKLog.i(TAG, "Repeat call, please try again later （Login）");
            return;
        } else {
            AlriTraLoadingDialog.setEnableShortEdge(false);
        }
        synchronized (loginObject) {
            // Marks the attempt as running and resets the per-attempt status before any UI opens,
            // so stale state from an earlier attempt is not reused.
            YDRBStatus.getInstance().setLoginInProgress();
            YDRBStatus.getInstance().setYDAndCAStatus(false);
            // Log parameters built during this attempt read this login data until onLoginSucc or
            // onLoginFail clears it.
            YiDunSDKLogParams.getInstance().setLoginData(loginData);
            mTyController.clearState();

            // Each attempt gets its own timer, which is passed down every stage so whichever stage
            // ends the attempt can cancel it.
            CountDownTimer timer = new CountDownTimer(LOGIN_TIME_OUT, LOGIN_TIME_OUT) {
                @Override
                public void onFinish() {
                    YDRBStatus.getInstance().setLoginDone();
                }
            };
            timer.start();
            loginWithTokenFirst(context, loginData, timer);
        }
    }

    public void logout() {
        mTokenLoginController.logout();
        mYdController.logout();
        mTyController.logout();
    }

    /**
     * Only handles JSON such as {"action":"yd_config_login_way","flag":"hide_wx"}. Any other
     * action, including a missing one (read as "none"), is ignored, and malformed JSON is printed
     * and ignored.
     */
    public void command(Login loginData) {
        String thirdExtendInfo = loginData.thirdExtendInfo;
        if (!TextUtils.isEmpty(thirdExtendInfo)) {
            try {
                JSONObject obj = new JSONObject(thirdExtendInfo);
                String action = obj.optString("action", "none");
                if ("yd_config_login_way".equals(action)) {
                    String flag = obj.optString("flag", "");
                    configLoginWays(flag);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both flags are reset first, so each call fully replaces the previous setting. For example,
     * "hide_guest,hide_wx" hides both, while an empty or null flag shows both. Tokens are compared
     * exactly, so " hide_wx" with a leading space and any unknown word have no effect.
     */
    private static void configLoginWays(String flag) {
        YDRBStatus.getInstance().setHideGuest(false);
        YDRBStatus.getInstance().setHideWx(false);
        if (!TextUtils.isEmpty(flag)) {
            String[] ways = flag.split(",");
            for (String way : ways) {
                if ("hide_guest".equals(way)) {
                    YDRBStatus.getInstance().setHideGuest(true);
                } else if ("hide_wx".equals(way)) {
                    YDRBStatus.getInstance().setHideWx(true);
                }
            }
        }
    }

    /**
     * Maps SDK login result codes to reports: 0 is a success, -1 is a cancel, and 1 or any other
     * code is a failure.
     */
    private void initLoginListener() {
        SDKCallBacks.getIns().addLoginListener(new SDKCallBack.Login() {
            @Override
            public void callback(int code, String msg) {
                SDKLog.i(TAG, "SDK Login Listener code:" + code);
                if (code == 0) {
                    mGAReport.reportYDLoginSucc(code, msg);
                } else if (code == 1) {
                    mGAReport.reportYDLoginFail(code, msg);
                } else if (code == -1) {
                    mGAReport.reportYDLoginCancel(code, msg);
                } else {
                    mGAReport.reportYDLoginFail(code, msg);
                }
            }
        });
    }

    /**
     * token登陆优先
     */
    private void loginWithTokenFirst(Context context, Login loginData, CountDownTimer timer) {
        SDKLog.d("loginWithTokenFirst, start");
        mTokenLoginController.login(loginData, new TokenLoginController.LoginListener() {
            @Override
            public void onSucc() {
                SDKLog.d("loginWithTokenFirst, onSucc");
                onLoginSucc(timer);
            }

            @Override
            public void onFail(boolean hasToken, String errorMsg) {
                SDKLog.d("loginWithTokenFirst, onFail, withoutToken:"
                        + hasToken + ", errorMsg:" + errorMsg);
                // Any token failure, with or without a stored token, moves on to the UI stages.
                selectLoginWay(activity, loginData, timer);
            }
        });
    }


    /**
     * Users saved on the device are offered first, starting from the controller's selected-user
     * state. Otherwise the one-pass screen is tried with no result callback, so an open failure
     * falls through to the phone-number screen.
     */
    private void selectLoginWay(Activity activity, Login loginData, CountDownTimer timer) {
        if (mTyController.hasLocalUserList()) {
            showLocalUserListUI(activity, loginData, timer, mTyController.mSelectedLoginUserState);
        } else {
            tryOpenYDUI(activity, loginData, timer, null, true);
        }
    }

    private void showLocalUserListUI(Activity activity, Login loginData, CountDownTimer timer,
                                     CodeAuthUIState state) {
        SDKLog.d("showLocalUserListUI");
        mTyController.showTyLoginUI(activity, loginData, state, new TyLoginController.LoginListener() {

            @Override
            public void onSucc() {
                SDKLog.d("showLocalUserListUI, onSucc");
                onLoginSucc(timer);
            }

            @Override
            public void onClose() {
                SDKLog.d("showLocalUserListUI, onClose");
                onLoginFail(timer, loginData);
            }

            @Override
            public void tryOpenYDUI(Activity uiActivity, CodeAuthUIState uiState, OpenYDResult result,
                                    boolean showErrorToast) {
                // The activity and state passed in by the callback are ignored; the one-pass
                // screen opens on this attempt's activity with this attempt's data and timer.
                YiDunLogin.this.tryOpenYDUI(activity, loginData, timer, result, showErrorToast);
            }
        });
    }

    /**
     * When openYDResult is null, the caller is the automatic path and a failure to open falls back
     * to the phone-number screen. When it is non-null, the caller is the user-list UI, which
     * receives the outcome and owns the next step. showErrorToast only matters in the non-null
     * case.
     */
    private void tryOpenYDUI(Activity activity, Login loginData, CountDownTimer timer,
                             TyLoginController.LoginListener.OpenYDResult openYDResult, boolean showErrorToast) {
        SDKLog.d("tryOpenYDUI, start");
        // Tags the login data so later steps of the attempt are attributed to this channel.
        loginData.internalChannelName = "yidunlogin";
        mYdController.login(activity, loginData, new YDOnePassController.LoginListener() {

            @Override
            public void onOpenYDFail(String errorMsg) {
                SDKLog.d("tryOpenYDUI, onOpenYDFail， errorMsg:" + errorMsg);
                if (null != openYDResult) {
                    if (showErrorToast) {
                        Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
                    }
                    openYDResult.onFail(errorMsg);
                } else {
                    showTYLoginUI(activity, loginData, timer,
                            mTyController.mInputPhoneNumberState);
                }
            }

            @Override
            public void onOpenYDSucc() {
                SDKLog.d("tryOpenYDUI, onOpenYDSucc");
                if (null != openYDResult) {
                    // With no result callback there is nothing to notify; the attempt keeps
                    // waiting for onSucc or onClose.
                    openYDResult.onSucc(true);
                }
            }

            @Override
            public void onSucc() {
                SDKLog.d("tryOpenYDUI, onSucc");
                // The one-pass UI is finished before the attempt ends, both on success and on
                // close.
                mYdController.finishUI();
                onLoginSucc(timer);
            }

            @Override
            public void onClose() {
                SDKLog.d("tryOpenYDUI, onClose");
                mYdController.finishUI();
                onLoginFail(timer, loginData);
            }

            @Override
            public void openTyLoginUI(Activity uiActivity, boolean isOtherLogin) {
                SDKLog.d("tryOpenYDUI, openTyLoginUI supportOnePass:" + isOtherLogin);
                // The phone-number screen is shown before the one-pass UI is finished.
                showTYLoginUI(activity, loginData, timer,
                        mTyController.mInputPhoneNumberState);
                mYdController.finishUI();
            }

            @Override
            public void onClickBack() {
                SDKLog.d("tryOpenYDUI, onClickBack");
                // Returns to the user list at the controller's current stage instead of its
                // initially selected state.
                showLocalUserListUI(activity, loginData, timer, mTyController.getCurrentStage());
                mYdController.finishUI();
            }
        });
    }

    private void showTYLoginUI(Activity activity, Login loginData, CountDownTimer timer,
                               CodeAuthUIState state) {
        SDKLog.d("loginWithTyUILogin, start");
        mTyController.showTyLoginUI(activity, loginData, state, new TyLoginController.LoginListener() {

            //防止重复处理关闭回调
            final boolean[] onClosed = new boolean[1];

            @Override
            public void onSucc() {
                onLoginSucc(timer);
            }

            @Override
            public void onClose() {
                // Only the first close ends the attempt, so a repeated close cannot call
                // loginFailed twice or cancel the timer twice.
                if (onClosed[0]) return;
                onClosed[0] = true;
                mYdController.finishUI();
                onLoginFail(timer, loginData);
            }

            @Override
            public void tryOpenYDUI(Activity activity, CodeAuthUIState state, OpenYDResult result,
                                    boolean showErrorToast) {
                // Unlike the user-list path, this passes on the activity given by the callback.
                YiDunLogin.this.tryOpenYDUI(activity, loginData, timer, result, showErrorToast);
            }
        });
    }

    /**
     * Cancelling the timer first stops it from clearing the flag of a later attempt. Clearing the
     * login data means later log parameters no longer carry this attempt's extras.
     */
    private void onLoginSucc(CountDownTimer timer) {
        timer.cancel();
        YDRBStatus.getInstance().setLoginDone();
        YiDunSDKLogParams.getInstance().setLoginData(null);
        AlriTraLoadingDialog.setEnableShortEdge(true);
    }

    /**
     * Same cleanup as a success, plus it reports the attempt to LoginManager as failed with code 5
     * and a cancel message.
     */
    private void onLoginFail(CountDownTimer timer, Login loginData) {
        timer.cancel();
        YDRBStatus.getInstance().setLoginDone();
        LoginManager.getInstance().loginFailed(
                5, "登录取消", loginData);
        YiDunSDKLogParams.getInstance().setLoginData(null);
        AlriTraLoadingDialog.setEnableShortEdge(true);
    }
}
