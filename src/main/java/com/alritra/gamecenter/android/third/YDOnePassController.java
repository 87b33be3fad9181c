/*
 * Runs a one-tap phone-number login through the QuickLogin SDK. onActivityCreate initialises the
 * SDK, registers a global login callback and prefetches a carrier token. login() uses a cached
 * prefetched token or prefetches first, then calls onePass and sends the resulting access code and
 * cached token to SDKSnsLogin. Prefetch state (the in-progress flag, the cached token and mobile,
 * and one-key support) lives in the YDRBStatus singleton, which the callbacks clear and refill so
 * a fresh token is fetched after each login attempt, logout or failure. onApplicationCreate must
 * run before onActivityCreate, because init uses the business id it reads, and onActivityCreate
 * must run before login, which uses quickLogin.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.alritra.gamecenter.android.activity.CodeAuthUIState;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.android.SDKSnsLogin;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SampleSns;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.util.SDKLog;

import org.json.JSONObject;

public class YDOnePassController extends BaseLoginController {

    private static final String TAG = "YDOnePassController";

    /**
     * Length given to the per-request timeout timer, whose onFinish clears the in-progress flag so
     * a prefetch whose callback never arrives does not block every later prefetchMobile call.
     */
    private static final long PREFETCH_TIME_OUT = 5000;

    /**
     * Joined with ":" and the prefetched token to form the first argument of snsLogin.
     */
    private static final String YIDUN_CLIENT = "yidunlogin.cn.app";

    /**
     * login() tries one-tap only while the count is below 3, but the sns callback resets and
     * reroutes only when the count exceeds 3. After three failures the count is 3, so the next
     * login() call resets it to 0 and opens the other login UI instead.
     */
    private static final int LOGIN_FAIL_COUNT_MAX = 3;
    //预取号结果回调监听
    private PrefetchListener prefetchListener;
    /**
     * Lock around the "already have a token?" check and the start of a new prefetch; the
     * in-progress check before it runs outside the lock.
     */
    private final Object prefetchObject = new Object();
    /**
     * 本机号码快捷登录服务初始化类
     */
    private QuickLogin quickLogin;

    /*
     * 易盾业务参数，由 ThirdSDKManager 配置读取
     */
    private String yidun_secret_id;
    /**
     * Used by quickLogin.init and also sent with the secret id in the sns login payload.
     */
    private String yidun_business_id;
    /**
     * Created lazily by initPrefetchMobileTaskTimer and set back to null when cancelled, so a
     * later start builds a new one.
     */
    private CountDownTimer prefetch_mobile_timer;
    /**
     * Failed sns logins since the last reset; it is reset on application create and whenever the
     * user is routed to the other login UI.
     */
    private int sns_login_fail_count;
    private boolean mLastPreFetchSucceeded = false;
    private final YDLoginGAReport mGAReport = YDLoginGAReport.getInstance();

    /**
     * Reads the two ids from ThirdSDKManager config and registers them for logging; they stay null
     * until this runs.
     */
    public void onApplicationCreate(Application app) {
        sns_login_fail_count = 0;
        yidun_secret_id = ThirdSDKManager.getString("yidun_secret_id");
        yidun_business_id = ThirdSDKManager.getString("yidun_business_id");
        YiDunSDKLogParams.getInstance().addChannelParams(yidun_secret_id,yidun_business_id);
    }
    /**
     * Prefetches at activity creation so a token is usually ready before login() is called.
     */
    public void onActivityCreate(Activity act) {
        quickLogin = QuickLogin.getInstance();
        quickLogin.init(act.getApplicationContext(), yidun_business_id);
        initLoginListener();
        // 为了保证快捷登录能够有效拉起，尽量将该预取号方法在进入到要拉取登录的UI界面之前进行调用（建议是在前一个页面提前进入的位置进行调用）
        prefetchMobile();
    }
    /**
     * Sets the UI config before either branch, so the onePass screen always uses the current
     * back-icon decision and this call's listener.
     */
    public void login(Activity activity, final LoginEventData.Login loginGA, LoginListener loginListener) {
        quickLogin.setUnifyUiConfig(getDialogUiConfig(quickLogin, activity, shouldShowBackIcon(), loginListener));
        // Below the limit, tries one-tap; otherwise gives up on it for this attempt and opens the
        // other login UI.
        if (sns_login_fail_count < LOGIN_FAIL_COUNT_MAX) {
            final String pmToken = YDRBStatus.getInstance().getPrefetchToken();
            final String pmPhoneNumber = YDRBStatus.getInstance().getPrefetchMobile();
            SDKLog.i(TAG, "login,Token available sign in use yd token：" + maskToken(pmToken) + ", mobile:" + pmPhoneNumber);
            // A cached token means onePass can start at once; an empty one means a prefetch must
            // finish first.
            if (!TextUtils.isEmpty(pmToken)) {
                thirdSDKLogin(activity, loginListener, loginGA, pmToken, pmPhoneNumber);
            } else {
                showLoadingDialog(activity);
                // If a prefetch is already running, prefetchMobile stores this listener and calls
                // it when that request ends, instead of starting a new one.
                prefetchMobile(new PrefetchListener() {
                    @Override
                    public void success(String pmToken, String pmPhoneNumber) {
                        SDKLog.i(TAG, "login,Prefetch number success");
                        dismissLoadingDialog();
                        thirdSDKLogin(activity, loginListener, loginGA, pmToken, pmPhoneNumber);
                    }

                    @Override
                    public void failed(String token, String msg) {
                        SDKLog.i(TAG, "login,Prefetch number failed");
                        dismissLoadingDialog();
                        // The loading dialog is dismissed first, so the failure message is not
                        // shown behind it.
                        loginListener.onOpenYDFail("本机号码快捷登录服务暂时不可使用，请使用短信验证码登录");
                    }
                });
            }
        } else {
            // Resetting here gives the user a fresh set of one-tap attempts the next time login()
            // is called.
            sns_login_fail_count = 0;
            loginListener.openTyLoginUI(activity,false);
        }
    }

    /**
     * Shows the back icon only when the current stage is the selected-user stage, or the
     * phone-input stage reached from the selected-user or local-user-list stage. A null stage, a
     * phone-input stage with no previous stage, and every other stage all give false.
     */
    private boolean shouldShowBackIcon() {
        TyLoginController controller = TyLoginController.getIns();

        if (controller.getCurrentStage() != null) {
            SDKLog.d("shouldShowBackIcon, state:" + controller.getCurrentStage() + ", fromState:" + controller.getCurrentStage().getFromState());
        } else {
            SDKLog.d("shouldShowBackIcon, state:" + controller.getCurrentStage());
        }

        CodeAuthUIState curStage = controller.getCurrentStage();
        boolean showBack = false;
        if (curStage == null) {
            return false;
        } else if (curStage == controller.mInputPhoneNumberState) {
            //输入手机号
            if (curStage.getFromState() == null) {
                showBack = false;
            } else if (curStage.getFromState() == controller.mSelectedLoginUserState
                    || curStage.getFromState() == controller.mShowLocalUserListState) {
                showBack = true;
            } else {
                showBack = false;
            }
        } else if (curStage == controller.mSelectedLoginUserState) {
            showBack = true;
        } else {
            showBack = false;
        }

        return showBack;
    }

    /**
     * Both the token field and the one-key status are cleared before prefetching; otherwise
     * hasPrefetchedYDToken would stay true and prefetchMobile would skip the request.
     */
    public void logout() {
        SDKLog.i(TAG, "SDK Login YiDunLogin logout:" + prefetch_mobile_timer);
        // 清除 token，然后去易盾获取新的
        prefetchedToken = null;
        YDRBStatus.getInstance().removeOneKey();
        startPrefetchMobileTaskTimer();
        prefetchMobile();
    }
    /**
     * Whatever the result code, one-key status is removed so the stale token is not reused.
     * Success stops the refresh timer and closes the one-tap UI. Failure starts a new prefetch.
     */
    private void initLoginListener() {
        SDKCallBacks.getIns().addLoginListener(
                new SDKCallBack.Login() {
                    @Override
                    public void callback(int code, String msg) {
                        SDKLog.i(TAG, "SDK Login Listener code:" + code);
                        YDRBStatus.getInstance().removeOneKey();
                        if (code == 0) {
                            cancelPrefetchMobileTaskTimer();
                            finishUI();
                        } else {
                            prefetchMobile();
                        }
                    }
                });
    }

    /**
     * Builds the timer if needed, then cancels it before starting, so a running timer is restarted
     * rather than started twice.
     */
    private void startPrefetchMobileTaskTimer() {
        SDKLog.i(TAG, "SDK Login YiDunLogin startPrefetchMobileTaskTimer");
        initPrefetchMobileTaskTimer();
        prefetch_mobile_timer.cancel();
        prefetch_mobile_timer.start();
    }

    private void cancelPrefetchMobileTaskTimer() {
        SDKLog.i(TAG, "SDK Login YiDunLogin cancelPrefetchMobileTaskTimer:" + prefetch_mobile_timer);
        if (prefetch_mobile_timer != null) {
            prefetch_mobile_timer.cancel();
            prefetch_mobile_timer = null;
        }
    }

    /**
     * The timer's onFinish calls prefetchMobile, which fetches only if one-key status has been
     * cleared in the meantime.
     */
    private void initPrefetchMobileTaskTimer() {
        if (prefetch_mobile_timer == null) {
            prefetch_mobile_timer = new CountDownTimer(110 * 1000, 10 * 1000) {
                @Override
                public void onFinish() {
                    SDKLog.i(TAG, "SDK Login YiDunLogin timer onFinish:");
                    prefetchMobile();
                }
            };
        }
    }

    private void prefetchMobile() {
        prefetchMobile(null);
    }

    /**
     * The listener receives the result of the request started here; with a null listener the call
     * only refreshes the cached token in YDRBStatus.
     */
    public void prefetchMobile(final PrefetchListener listener) {
        SDKLog.i(TAG, "prefetchMobile, start.");
        // Only one request runs at a time. A later caller's listener goes into the single stored
        // slot, replacing any listener already waiting there.
        if (YDRBStatus.getInstance().isPrefetchInProgress()) {
            SDKLog.i(TAG, "Repeat call, please try again later （Prefetch Mobile）");
            if (listener != null) {
                setPrefetchListener(listener);
            }
        } else {
            synchronized (prefetchObject) {
                SDKLog.i(TAG, "prefetchMobile, synchronized start.");
                // With a token already cached, nothing is fetched, and a listener passed to this
                // call is never invoked.
                if (!hasPrefetchedYDToken()) {
                    // Set before the request starts, so a second call during the request takes the
                    // early branch above.
                    YDRBStatus.getInstance().setPrefetchInProgress();
                    SDKLog.i(TAG, "Token is unavailable, need to obtain");
                    // Safety net: if neither callback arrives in time, this clears the in-progress
                    // flag. It does not notify any listener.
                    final CountDownTimer timeoutTimer = new CountDownTimer(PREFETCH_TIME_OUT, 5 * 1000) {
                        @Override
                        public void onFinish() {
                            YDRBStatus.getInstance().setPrefetchDone();
                        }
                    };
                    timeoutTimer.start();

                    mGAReport.reportPrefetchMobileStart();
                    quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
                        //预取号结果回调
                        @Override
                        public void onGetMobileNumberSuccess(String YDToken, final String mobileNumber) {
                            SDKLog.i(TAG, String.format("onApplicationCreate--onGetMobileNumberSuccess--token:%s, mobileNumber: %s", maskToken(YDToken), mobileNumber));
                            //预取号成功
                            mGAReport.reportPrefetchMobileSucc(YDToken, mobileNumber);
                            mLastPreFetchSucceeded = true;
                            // Cancelled so the timeout cannot clear the flag for a later request.
                            timeoutTimer.cancel();
                            // Caches the token and mobile that login() reads, and makes
                            // hasPrefetchedYDToken true.
                            YDRBStatus.getInstance().setSupportOneKey(YDToken, mobileNumber);
                            prefetchedToken = YDToken;
                            // Starts the refresh timer after each successful prefetch.
                            startPrefetchMobileTaskTimer();
                            // The caller's listener runs first, then the stored one; the stored
                            // slot is cleared so it fires only once.
                            if (listener != null) {
                                listener.success(YDToken, mobileNumber);
                            }

                            if (getPrefetchListener() != null) {
                                getPrefetchListener().success(YDToken, mobileNumber);
                                cleanPrefetchListener();
                            }
                            // The flag is cleared last, so a prefetch triggered from inside a
                            // listener is treated as a repeat call.
                            YDRBStatus.getInstance().setPrefetchDone();
                        }

                        @Override
                        public void onGetTokenSuccess(String YDToken, String accessCode) {
                        }

                        @Override
                        public void onGetMobileNumberError(String token, String msg) {
                            SDKLog.i(TAG, String.format("onApplicationCreate--onGetMobileNumberError--token0:%s, msg: %s", token, msg));
                            //预取号失败
                            mGAReport.reportPrefetchMobileFail(token, msg);
                            mLastPreFetchSucceeded = false;
                            timeoutTimer.cancel();
                            // Clearing one-key status lets the next prefetchMobile call actually
                            // retry.
                            YDRBStatus.getInstance().removeOneKey();
                            if (listener != null) {
                                listener.failed(token, msg);
                            }
                            if (getPrefetchListener() != null) {
                                getPrefetchListener().failed(token, msg);
                                cleanPrefetchListener();
                            }
                            YDRBStatus.getInstance().setPrefetchDone();
                        }

                        @Override
                        public void onGetTokenError(String msg, int state, String backups) {
                        }

                        @Override
                        public boolean onExtendMsg(JSONObject jsonObject) {
                            return true;
                        }
                    });
                } else {
                    SDKLog.i(TAG, "Token is available, no need to obtain");
                }
            }
        }
    }

    private void setPrefetchListener(PrefetchListener prefetchListener) {
        this.prefetchListener = prefetchListener;
    }

    public PrefetchListener getPrefetchListener() {
        return prefetchListener;
    }

    public void cleanPrefetchListener() {
        this.prefetchListener = null;
    }

    /**
     * True from setSupportOneKey on a successful prefetch until removeOneKey clears it.
     */
    private boolean hasPrefetchedYDToken() {
        return YDRBStatus.getInstance().isSupportOneKey();
    }

    // 日志中不输出 token 明文
    private static String maskToken(String token) {
        // Null stays null, so logs still show whether a token existed without showing its value.
        return token == null ? null : "***";
    }

    /**
     * Result of a single prefetch request; exactly one of the two methods is called per finished
     * request.
     */
    public interface PrefetchListener {
        void success(String token, String mobileNumber);

        void failed(String YDToken, String msg);
    }

    /**
     * Callbacks into the host login UI for the outcomes of the one-tap flow.
     */
    public interface LoginListener {
        void openTyLoginUI(Activity activity,boolean isOtherLogin);

        void onSucc();

        void onOpenYDFail(String msg);

        void onOpenYDSucc();

        void onClickBack();

        void onClose();
    }

    /**
     * Set on each successful prefetch and nulled on logout. This is the token sent to the server,
     * not the YDToken passed to onGetTokenSuccess.
     */
    private String prefetchedToken;

    /**
     * Starts onePass. On token success it calls the sns login with the cached token, the access
     * code and the Yidun ids. On token error it clears the cached status, prefetches again and
     * tells the listener to fall back to SMS.
     */
    private void thirdSDKLogin(final Activity activity, final LoginListener loginListener, final LoginEventData.Login loginGA,
                               final String pmToken, final String pmPhoneNumber) {
        SDKLog.i(TAG, "thirdSDKLogin onePass start");
        mGAReport.reportLoginByYDStart(loginGA);
        quickLogin.onePass(new QuickLoginTokenListener() {
            //返回运营商获取到的YDToken
            @Override
            public void onGetTokenSuccess(String YDToken, String accessCode) {
                SDKLog.i(TAG, String.format("onGetTokenSuccess--YDToken:%s,--currentGetFetchToken:%s, accessCode: %s", maskToken(YDToken), maskToken(prefetchedToken), maskToken(accessCode)));
                mGAReport.reportLoginByYDSucc(loginGA);
                // The token sent to the server is the one cached at prefetch time; the YDToken
                // from this callback is only logged.
                String token = prefetchedToken;
                //获取到YDToken后用于您的服务
                Bundle payload = new Bundle();
                payload.putString("ch_token", token);
                payload.putString("ch_ac_token", accessCode);
                payload.putString("ch_secret_id", yidun_secret_id);
                payload.putString("ch_business_id", yidun_business_id);
                SDKSnsLogin.getIns().snsLogin(YIDUN_CLIENT + ":" + token, accessCode, payload, new SampleSns() {
                    @Override
                    public int callback(int code, String msg) {
                        SDKLog.d("onGetTokenSuccess,snsLogin, msg:" + msg);
                        dismissLoadingDialog();
                        // Both default to empty, so a message that fails to parse shows an empty
                        // toast on failure and never takes the forbidden branch.
                        String info = "";
                        String code_forbidden = "";
                        try {
                            JSONObject result = new JSONObject(msg);
                            result=result.optJSONObject("result");
                            code_forbidden = result.optString("code_forbidden", "");
                            info = result.optString("info");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A code_forbidden of "10" wins over code and routes to the other login UI.
                        // If msg fails to parse or has no "result" object, the exception is
                        // caught, code_forbidden stays "", and this branch is skipped.
                        if (code_forbidden.equals("10")) {
                            Toast.makeText(getResumedActivity(activity), info, Toast.LENGTH_LONG).show();
                            loginListener.openTyLoginUI(getResumedActivity(activity),false);
                            return 17;
                        }
                        // On success the used token is discarded and a new one prefetched before
                        // the login record is saved and the listener told.
                        if (code == 0) {
                            YDRBStatus.getInstance().removeOneKey();
                            prefetchMobile();
                            saveLoginEntityAfterLoginSucc(pmPhoneNumber, msg);
                            loginListener.onSucc();
                            return 18;
                        } else {

                            // hasShowedToast prevents a second toast for the same failure.
                            if (!hasShowedToast()) {
                                Toast.makeText(getResumedActivity(activity), info, Toast.LENGTH_LONG).show();
                            }
                            // Every failure also starts a new prefetch. Worked case: starting from
                            // 3, a fourth failure makes the count 4, which is above 3, so it
                            // resets to 0 and routes to the other UI.
                            sns_login_fail_count++;
                            prefetchMobile();
                            SDKLog.i("login_fail_count：" + sns_login_fail_count);
                            if (sns_login_fail_count > LOGIN_FAIL_COUNT_MAX) {
                                SDKLog.i("login failed too much times!");
                                sns_login_fail_count = 0;
                                loginListener.openTyLoginUI(getResumedActivity(activity),false);
                            }
                        }
                        return 17;
                    }
                }, loginGA);
            }

            @Override
            public void onGetTokenError(String YDToken, String msg) {
                SDKLog.i(TAG, String.format("onApplicationCreate----onGetTokenError--token:%s, msg: %s", YDToken, msg));
                mGAReport.reportLoginByYDFail(loginGA, msg);
                //获取运营商token失败
                YDRBStatus.getInstance().removeOneKey();
                dismissLoadingDialog();
                prefetchMobile();
                loginListener.onOpenYDFail("本机号码快捷登录服务暂时不可使用，请使用短信验证码登录");
            }

            @Override
            public void onCancelGetToken() {   //中断获取运营商token
            }

            @Override
            public boolean onExtendMsg(JSONObject jsonObject) {
                return true;
            }

            @Override
            public void onGetMobileNumberSuccess(String pmToken, String pmPhoneNumber) {

            }

        });


    }

    /**
     * Records the login type and prefetched mobile, and passes the server response to
     * saveLoginEntity for storage.
     */
    private void saveLoginEntityAfterLoginSucc(String pmPhoneNumber, String msg) {
        LoginRecordEntity loginEntity = new LoginRecordEntity();

        loginEntity.loginType = "yidunlogin";
        loginEntity.mobile = pmPhoneNumber;
        saveLoginEntity(loginEntity,msg);
    }

    /**
     * Builds the one-tap screen config and maps its UI events to the listener, privacy-state
     * tracking and analytics reports.
     */
    private UnifyUiConfig getDialogUiConfig(QuickLogin quickLogin, final Activity context, final boolean showBackIcon, final LoginListener loginListener) {
        return new YDOnePassUIBuilder().build(context, showBackIcon, new YDOnePassUIBuilder.UIListener() {
            // True only during setPrivacyState in onClickAcceptPrivacyInDialog. Any checkbox
            // callback that runs during that call skips the "yidun" report, so popup acceptance is
            // reported once as "yidun_popup".
            boolean acceptedFromDialog = false;

            @Override
            public void onClickLoginWithOtherWay() {
                loginListener.openTyLoginUI(getResumedActivity(context),true);
            }

            @Override
            public void onClickCloseIcon() {
                finishUI();
                loginListener.onClose();
            }

            @Override
            public void onClickLoginBtn(boolean isAccepted) {
                SDKLog.i(TAG, "onClickLoginBtn, useAcceptedPrivacy:" + isAccepted);
                if (isAccepted) {
                    showLoadingDialog(context);
                    mGAReport.reportAuthClickOtherLoginView("yd_login");
                }
            }

            @Override
            public void onClickAcceptPrivacyInDialog() {
                acceptedFromDialog = true;
                // Checks the privacy box on the SDK screen, then saves that state so onResume can
                // restore it.
                quickLogin.setPrivacyState(true);
                acceptedFromDialog = false;
                YDRBStatus.getInstance().setYDCheckBoxStatus(true);
                mGAReport.reportTogglePrivacyPolicy("yidun_popup", true);
            }

            @Override
            public void onClickYDCheckBox(boolean status) {
                YDRBStatus.getInstance().setYDCheckBoxStatus(status);
                if (!acceptedFromDialog) {
                    mGAReport.reportTogglePrivacyPolicy("yidun", status);
                }
            }

            // A screen closed through finishUI sets the manual flag, so onClose is sent only when
            // the screen was closed some other way.
            @Override
            public void onDestroyYDUI(Activity activity) {
                SDKLog.d("onDestroyYDUI, act:" + activity + ", finishYDByManual:" + YDRBStatus.getInstance().isFinishYDByManual());
                if (!YDRBStatus.getInstance().isFinishYDByManual()) {
                    loginListener.onClose();
                }
            }

            @Override
            public void onGetMaskNumber(final TextView tvNumber, final String curNumber) {
                loginListener.onOpenYDSucc();
            }

            // Reapplies the saved checkbox state each time the screen resumes, so privacy
            // acceptance carries over.
            @Override
            public void onResume(Activity activity) {
                quickLogin.setPrivacyState(YDRBStatus.getInstance().isYDCheckBoxStatus());
            }

            @Override
            public void onClickBackIcon() {
                loginListener.onClickBack();
            }

        });
    }

    /**
     * The manual flag is set before quitActivity, so onDestroyYDUI sees it and does not call
     * onClose. Nothing happens if onActivityCreate has not run.
     */
    public void finishUI() {
        if (quickLogin != null) {
            YDRBStatus.getInstance().setFinishYDUIByManual(true);
            quickLogin.quitActivity();
        }
    }

}
