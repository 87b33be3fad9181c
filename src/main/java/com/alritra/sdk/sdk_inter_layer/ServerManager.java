/*
 * The Application hooks record the Application in GAAndroidLifecycleListener and set up
 * TyCommonParams before calling the core SDK; activity hooks pass straight through, and only
 * create and new-intent also reach push. Feature calls are split by interface: login, pay, share,
 * AIHelp, AppsFlyer, Firebase, device info and the collect screens go to LoginPayImpl, tracking
 * goes to GAImpl, notifications to PushImpl and identity surveys to SurveyImpl. Only init and
 * setUserID reach two implementations. ServerManager keeps no state of its own beyond the four
 * objects, so it does not track whether init has run.
 */
package com.alritra.sdk.sdk_inter_layer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.sdk.sdk_inter_ga_impl.GAImpl;
import com.alritra.sdk.sdk_inter_layer.interfaces.BaseCallback;
import com.alritra.sdk.sdk_inter_layer.interfaces.BindCallback;
import com.alritra.sdk.sdk_inter_layer.interfaces.CheckChannelAccountCallback;
import com.alritra.sdk.sdk_inter_layer.interfaces.DeviceInfoCallback;
import com.alritra.sdk.sdk_inter_layer.interfaces.ExitGameCallback;
import com.alritra.sdk.sdk_inter_layer.interfaces.GAInterface;
import com.alritra.sdk.sdk_inter_layer.interfaces.LocalDeliverListener;
import com.alritra.sdk.sdk_inter_layer.interfaces.LoginCallback;
import com.alritra.sdk.sdk_inter_layer.interfaces.LoginPayInterface;
import com.alritra.sdk.sdk_inter_layer.interfaces.LogoutCallback;
import com.alritra.sdk.sdk_inter_layer.interfaces.PushInterface;
import com.alritra.sdk.sdk_inter_layer.interfaces.RegisterAiHelpAsyncEventListener;
import com.alritra.sdk.sdk_inter_layer.interfaces.SurveyInterface;
import com.alritra.sdk.sdk_inter_layer.params.AiHelpLoginParams;
import com.alritra.sdk.sdk_inter_layer.params.InitParams;
import com.alritra.sdk.sdk_inter_layer.params.PayParams;
import com.alritra.sdk.sdk_inter_layer.params.ShareParams;
import com.alritra.sdk.sdk_inter_layer.params.ShowAiHelpParams;
import com.alritra.sdk.sdk_inter_login_impl.LoginPayImpl;
import com.alritra.sdk.sdk_inter_push_impl.PushImpl;
import com.alritra.sdk.sdk_inter_survey_impl.SurveyImpl;

import java.util.List;

/**
 * Holds one implementation of each interface and forwards TyPlatform's calls to it. Lifecycle
 * calls go to the core SDK, which runs its plug-ins, and the ones that carry a notice also to push.
 */
public class ServerManager implements LoginPayInterface, GAInterface, PushInterface, SurveyInterface {
    /**
     * An eager singleton with a private constructor, so getIns is the only way in and every caller
     * shares these four implementations.
     */
    private static final ServerManager sIns = new ServerManager();

    /**
     * All four are created with the singleton, before any init or lifecycle call reaches them.
     */
    private final LoginPayImpl mLoginPay = new LoginPayImpl();
    private final GAImpl mGA = new GAImpl();
    private final PushImpl mPush = new PushImpl();
    private final SurveyImpl mSurvey = new SurveyImpl();

    public static ServerManager getIns() {
        return sIns;
    }

    private ServerManager() {
    }

    /**
     * base is the host Application and context its base context, which already has resources.
     */
    public void onAttachBaseContext(Application base, Context context) {
        // Set before the core SDK's hook runs, so code it calls can already reach the Application
        // through GAAndroidLifecycleListener.
        GAAndroidLifecycleListener.sApp = base;
        // TyCommonParams is set up twice: here from the base context, then again in
        // onApplicationCreate from the Application.
        TyCommonParams.getInstance().init(context);
        SDKAPI.getIns().onAttachBaseContext(context, base);
    }

    public void onApplicationCreate(Application application) {
        // Set again here, so the field holds the Application even if onAttachBaseContext was never
        // forwarded.
        GAAndroidLifecycleListener.sApp = application;
        TyCommonParams.getInstance().init(application);
        // The core SDK comes last, after the shared parameters above are ready.
        SDKAPI.getIns().onApplicationCreate(application);
    }

    public void onActivityCreate(Activity activity) {
        // The core SDK runs before push here and in onNewIntent alike.
        SDKAPI.getIns().onActivityCreate(activity);
        mPush.onActivityCreate(activity);
    }

    public void onActivityStart(Activity activity) {
        // Start, restart, resume, pause, stop and destroy go to the core SDK alone; push never
        // sees them.
        SDKAPI.getIns().onActivityStart(activity);
    }

    public void onActivityRestart(Activity activity) {
        SDKAPI.getIns().onActivityRestart(activity);
    }

    public void onActivityResume(Activity activity) {
        SDKAPI.getIns().onActivityResume(activity);
    }

    public void onActivityPause(Activity activity) {
        SDKAPI.getIns().onActivityPause(activity);
    }

    public void onActivityStop(Activity activity) {
        SDKAPI.getIns().onActivityStop(activity);
    }

    public void onActivityDestroy(Activity activity) {
        SDKAPI.getIns().onActivityDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        SDKAPI.getIns().onNewIntent(activity, intent);
        // An activity that is already running receives later intents here instead of in onCreate,
        // which is why push listens to both.
        mPush.onNewIntent(activity, intent);
    }

    public void onResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results reach the core SDK only if the host activity forwards its onActivityResult here;
        // the core hook is named onActivityResult.
        SDKAPI.getIns().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void init(InitParams initParams, Activity activity) {
        // Login-pay is initialized first, then GA, both with the same params and activity; push
        // and survey get no init call here.
        mLoginPay.init(initParams, activity);
        mGA.init(initParams, activity);
    }

    @Override
    public void silentLogin(LoginCallback loginCallback) {
        mLoginPay.silentLogin(loginCallback);
    }

    @Override
    public void loginByType(String loginType, LoginCallback loginCallback) {
        // loginType picks the login; loginByTypeWithExtra passes an extra string beside it.
        mLoginPay.loginByType(loginType, loginCallback);
    }

    @Override
    public void loginByTypeWithExtra(String loginType, String extra, LoginCallback loginCallback) {
        mLoginPay.loginByTypeWithExtra(loginType, extra, loginCallback);
    }

    @Override
    public void login(LoginCallback loginCallback) {
        mLoginPay.login(loginCallback);
    }

    @Override
    public void logout(LogoutCallback logoutCallback) {
        mLoginPay.logout(logoutCallback);
    }

    @Override
    public void clearChannelLoginState(String loginType) {
        mLoginPay.clearChannelLoginState(loginType);
    }

    @Override
    public List<String> getBindTypes() {
        // Returns whatever list the login-pay implementation gives, unchanged.
        return mLoginPay.getBindTypes();
    }

    @Override
    public void checkChannelAccount(String channelType, CheckChannelAccountCallback checkChannelAccountCallback) {
        mLoginPay.checkChannelAccount(channelType, checkChannelAccountCallback);
    }

    @Override
    public void bindChannelAccount(String channelType, String channelAccountToken, BindCallback bindCallback) {
        mLoginPay.bindChannelAccount(channelType, channelAccountToken, bindCallback);
    }

    @Override
    public void exitGame(String channelType, ExitGameCallback exitGameCallback) {
        mLoginPay.exitGame(channelType, exitGameCallback);
    }

    @Override
    public void getSkuDetailsList(BaseCallback baseCallback) {
        // The answer arrives later through baseCallback, not as a return value.
        mLoginPay.getSkuDetailsList(baseCallback);
    }

    @Override
    public void charge(PayParams payParams) {
        // charge and pay both take PayParams and differ only in which LoginPayImpl method receives
        // them.
        mLoginPay.charge(payParams);
    }

    @Override
    public void pay(PayParams payParams) {
        mLoginPay.pay(payParams);
    }

    /**
     * The user id is both the GA user and the push alias.
     */
    @Override
    public void setUserID(String userId) {
        // GA first, then push, both with the same id unchanged.
        mGA.setUserID(userId);
        mPush.setUserID(userId);
    }

    @Override
    public void setMessageHandler(MessageHandler handler) {
        mPush.setMessageHandler(handler);
    }

    @Override
    public void requestNotificationPermission() {
        mPush.requestNotificationPermission();
    }

    @Override
    public void profileTrack(String profileTrackType, String keyValuesJson) {
        // Tracking goes to GAImpl, while the AppsFlyer and Firebase reports below go to the
        // login-pay implementation.
        mGA.profileTrack(profileTrackType, keyValuesJson);
    }

    @Override
    public void eventTrack(String eventType, String eventName, String keyValuesJson) {
        mGA.eventTrack(eventType, eventName, keyValuesJson);
    }

    @Override
    public void appsFlyerEventReport(String eventName, String jsonParams) {
        mLoginPay.appsFlyerEventReport(eventName, jsonParams);
    }

    @Override
    public void getAppsFlyerDeviceId(BaseCallback baseCallback) {
        mLoginPay.getAppsFlyerDeviceId(baseCallback);
    }

    @Override
    public void setAppsFlyerCommonParam(String jsonParam) {
        mLoginPay.setAppsFlyerCommonParam(jsonParam);
    }

    @Override
    public void firebaseEventReport(String eventName, String jsonParams) {
        mLoginPay.firebaseEventReport(eventName, jsonParams);
    }

    @Override
    public void setFirebaseUserProperty(String jsonParam) {
        mLoginPay.setFirebaseUserProperty(jsonParam);
    }

    @Override
    public void setFirebaseCommonParam(String jsonParam) {
        mLoginPay.setFirebaseCommonParam(jsonParam);
    }

    @Override
    public void getDeviceInfo(DeviceInfoCallback deviceInfoCallback) {
        mLoginPay.getDeviceInfo(deviceInfoCallback);
    }

    @Override
    public void setLocalDeliverListener(LocalDeliverListener localDeliverListener) {
        // Handed to the login-pay implementation as given; nothing here keeps a copy.
        mLoginPay.setLocalDeliverListener(localDeliverListener);
    }

    @Override
    public void share(ShareParams shareParams) {
        mLoginPay.share(shareParams);
    }

    @Override
    public void iswInstalled(BaseCallback baseCallback) {
        mLoginPay.iswInstalled(baseCallback);
    }

    @Override
    public void fetchAiHelpUnreadMsgCount() {
        // Takes no callback, so its result cannot come back through this call.
        mLoginPay.fetchAiHelpUnreadMsgCount();
    }

    @Override
    public void showAiHelp(ShowAiHelpParams showAiHelpParams) {
        mLoginPay.showAiHelp(showAiHelpParams);
    }

    @Override
    public void registerAiHelpAsyncEventListener(String type, RegisterAiHelpAsyncEventListener listener) {
        // type is passed on as given, without any check here.
        mLoginPay.registerAiHelpAsyncEventListener(type, listener);
    }

    @Override
    public void setLoginUserInfo(AiHelpLoginParams aiHelpLoginParams) {
        mLoginPay.setLoginUserInfo(aiHelpLoginParams);
    }

    @Override
    public void logoutAIHelp() {
        mLoginPay.logoutAIHelp();
    }

    @Override
    public void updateServerUrl(String url) {
        mLoginPay.updateServerUrl(url);
    }

    @Override
    public void updateServerUrlList(String[] urls) {
        // A single URL and a list of URLs are separate calls, and the array is passed on as given.
        mLoginPay.updateServerUrlList(urls);
    }

    @Override
    public void setFirebaseCrashCustomKey(String key, String value) {
        // Crash reporting also goes to the login-pay implementation, with its strings unchanged.
        mLoginPay.setFirebaseCrashCustomKey(key, value);
    }

    @Override
    public void reportFirebaseCrashException(String name, String message, String stackTrace) {
        mLoginPay.reportFirebaseCrashException(name, message, stackTrace);
    }

    @Override
    public void reportFirebaseCrashLog(String log) {
        mLoginPay.reportFirebaseCrashLog(log);
    }

    @Override
    public void setFirebaseCrashUserIdentifier(String uid) {
        mLoginPay.setFirebaseCrashUserIdentifier(uid);
    }

    @Override
    public void setAutoLogoutResultListener(LogoutCallback logoutCallback) {
        mLoginPay.setAutoLogoutResultListener(logoutCallback);
    }

    @Override
    public void setSurveyInfoChangedListener(SurveyInfoChanged surveyInfoChanged) {
        // Survey calls all go to SurveyImpl, the one implementation that receives no init call
        // here.
        mSurvey.setSurveyInfoChangedListener(surveyInfoChanged);
    }

    @Override
    public void setUserInfo(String userId, String jwtToken) {
        // The survey identity is set apart from setUserID, and neither call updates the other.
        mSurvey.setUserInfo(userId, jwtToken);
    }

    @Override
    public void survey(String citizenId, String citizenName, Result realinfoCallback) {
        mSurvey.survey(citizenId, citizenName, realinfoCallback);
    }

    @Override
    public void reSurvey(String oldCitizenId, String oldCitizenName, String citizenId, String citizenName, Result netIdentityCallback) {
        mSurvey.reSurvey(oldCitizenId, oldCitizenName, citizenId, citizenName, netIdentityCallback);
    }

    @Override
    public void refreshSurveyInfo() {
        mSurvey.refreshSurveyInfo();
    }

    @Override
    public String getSurveyInfo() {
        // The only survey call here that returns a value; refreshSurveyInfo returns nothing.
        return mSurvey.getSurveyInfo();
    }

    @Override
    public void showCollectThirdInfo() {
        // Both collect screens go to the login-pay implementation, not to SurveyImpl.
        mLoginPay.showCollectThirdInfo();
    }

    @Override
    public void showCollectUserInfo() {
        mLoginPay.showCollectUserInfo();
    }
}
