/*
 * Gives the host app one eagerly created entry point to the SDK. Lifecycle hooks, init, login and
 * account binding, payment, push, reporting, crash logging and survey calls are each passed
 * unchanged to ServerManager.getIns(), which holds the real state and logic. Only
 * getCustomKeyValue and isCertificationEnable answer locally, reading configuration from
 * TyCommonParams instead. The analytics entry points are exposed under names that differ from the
 * ServerManager methods they reach.
 */
package com.alritra.sdk.sdk_inter_layer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.alritra.sdk.sdk_inter_layer.interfaces.BaseCallback;
import com.alritra.sdk.sdk_inter_layer.interfaces.BindCallback;
import com.alritra.sdk.sdk_inter_layer.interfaces.CheckChannelAccountCallback;
import com.alritra.sdk.sdk_inter_layer.interfaces.DeviceInfoCallback;
import com.alritra.sdk.sdk_inter_layer.interfaces.ExitGameCallback;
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

import java.util.List;

/**
 * Implements three interfaces at once so that the same object can be handed to code expecting any
 * of them. Apart from the singleton it holds no fields, so every answer depends on ServerManager
 * or TyCommonParams.
 */
public class TyPlatform implements LoginPayInterface, PushInterface, SurveyInterface {
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final TyPlatform sIns = new TyPlatform();

    public static TyPlatform getInstance() {
        return sIns;
    }

    /**
     * Private, so the instance above is the only one that exists.
     */
    private TyPlatform() {
    }


    /**
     * The hooks below contain no logic of their own. ServerManager only learns of an application
     * or activity event if the host calls the matching hook from its own callback.
     */
    public void onApplicationCreate(Application application) {
        ServerManager.getIns().onApplicationCreate(application);
    }

    public void onAttachBaseContext(Application base, Context context) {
        ServerManager.getIns().onAttachBaseContext(base, context);
    }

    public void onActivityCreate(Activity activity) {
        ServerManager.getIns().onActivityCreate(activity);
    }

    public void onActivityStart(Activity activity) {
        ServerManager.getIns().onActivityStart(activity);
    }

    public void onActivityRestart(Activity activity) {
        ServerManager.getIns().onActivityRestart(activity);
    }

    public void onActivityResume(Activity activity) {
        ServerManager.getIns().onActivityResume(activity);
    }

    public void onActivityPause(Activity activity) {
        ServerManager.getIns().onActivityPause(activity);
    }

    public void onActivityStop(Activity activity) {
        ServerManager.getIns().onActivityStop(activity);
    }

    public void onActivityDestroy(Activity activity) {
        ServerManager.getIns().onActivityDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        ServerManager.getIns().onNewIntent(activity, intent);
    }

    /**
     * Takes the arguments of an activity-result callback and passes them through untouched, so
     * request and result codes are interpreted only in ServerManager.
     */
    public void onResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ServerManager.getIns().onResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void init(InitParams initParams, Activity activity) {
        // Forwards init unchanged; any setup work and any checks on initParams or activity happen
        // in ServerManager.
        ServerManager.getIns().init(initParams, activity);
    }

    @Override
    public void silentLogin(LoginCallback loginCallback) {
        ServerManager.getIns().silentLogin(loginCallback);
    }

    @Override
    public void loginByType(String loginType, LoginCallback loginCallback) {
        ServerManager.getIns().loginByType(loginType, loginCallback);
    }

    @Override
    public void loginByTypeWithExtra(String loginType, String extra, LoginCallback loginCallback) {
        ServerManager.getIns().loginByTypeWithExtra(loginType, extra, loginCallback);
    }

    @Override
    public void login(LoginCallback loginCallback) {
        ServerManager.getIns().login(loginCallback);
    }

    @Override
    public void logout(LogoutCallback logoutCallback) {
        ServerManager.getIns().logout(logoutCallback);
    }

    @Override
    public void clearChannelLoginState(String loginType) {
        ServerManager.getIns().clearChannelLoginState(loginType);
    }

    /**
     * Returns the list exactly as ServerManager returns it, without any wrapping here.
     */
    @Override
    public List<String> getBindTypes() {
        return ServerManager.getIns().getBindTypes();
    }

    @Override
    public void checkChannelAccount(String channelType, CheckChannelAccountCallback checkChannelAccountCallback) {
        ServerManager.getIns().checkChannelAccount(channelType, checkChannelAccountCallback);
    }

    /**
     * The channel token is passed straight through, and the outcome arrives later through
     * bindCallback rather than as a return value.
     */
    @Override
    public void bindChannelAccount(String channelType, String channelAccountToken, BindCallback bindCallback) {
        ServerManager.getIns().bindChannelAccount(channelType, channelAccountToken, bindCallback);

    }

    @Override
    public void exitGame(String channelType, ExitGameCallback exitGameCallback) {
        ServerManager.getIns().exitGame(channelType,exitGameCallback);
    }

    @Override
    public void getSkuDetailsList(BaseCallback baseCallback) {
        ServerManager.getIns().getSkuDetailsList(baseCallback);
    }

    /**
     * charge and pay take the same PayParams but reach different ServerManager methods, so the
     * caller decides between them.
     */
    @Override
    public void charge(PayParams payParams) {
        ServerManager.getIns().charge(payParams);
    }

    @Override
    public void pay(PayParams payParams) {
        ServerManager.getIns().pay(payParams);
    }


    @Override
    public void setUserID(String userId) {
        ServerManager.getIns().setUserID(userId);
    }

    @Override
    public void setMessageHandler(MessageHandler handler) {
        ServerManager.getIns().setMessageHandler(handler);
    }


    /**
     * The reporting methods take their parameters as JSON text and forward it unparsed; any
     * parsing or rejection of bad JSON happens in ServerManager.
     */
    @Override
    public void appsFlyerEventReport(String behavior, String eventValue) {
        ServerManager.getIns().appsFlyerEventReport(behavior, eventValue);
    }

    @Override
    public void getAppsFlyerDeviceId(BaseCallback baseCallback) {
        ServerManager.getIns().getAppsFlyerDeviceId(baseCallback);
    }

    @Override
    public void setAppsFlyerCommonParam(String jsonParam) {
        ServerManager.getIns().setAppsFlyerCommonParam(jsonParam);
    }

    @Override
    public void firebaseEventReport(String eventName, String jsonParams) {
        ServerManager.getIns().firebaseEventReport(eventName, jsonParams);
    }

    @Override
    public void setFirebaseUserProperty(String jsonParam) {
        ServerManager.getIns().setFirebaseUserProperty(jsonParam);
    }

    @Override
    public void setFirebaseCommonParam(String jsonParam) {
        ServerManager.getIns().setFirebaseCommonParam(jsonParam);
    }

    /**
     * Forwarded to ServerManager.profileTrack, so a trace of this call continues under that name
     * rather than under gaProfileTrack.
     */
    public void gaProfileTrack(String profileTrackType, String keyValuesJson) {
        ServerManager.getIns().profileTrack(profileTrackType, keyValuesJson);
    }

    /**
     * Likewise forwarded to ServerManager.eventTrack, with all three strings passed unchanged.
     */
    public void gaEventTrack(String eventType, String eventName, String keyValuesJson) {
        ServerManager.getIns().eventTrack(eventType, eventName, keyValuesJson);
    }

    @Override
    public void getDeviceInfo(DeviceInfoCallback deviceInfoCallback) {
        ServerManager.getIns().getDeviceInfo(deviceInfoCallback);
    }

    @Override
    public void setLocalDeliverListener(LocalDeliverListener localDeliverListener) {
        ServerManager.getIns().setLocalDeliverListener(localDeliverListener);
    }

    @Override
    public void requestNotificationPermission() {
        ServerManager.getIns().requestNotificationPermission();
    }

    @Override
    public void share(ShareParams shareParams) {
        ServerManager.getIns().share(shareParams);
    }

    /**
     * The client ID key is answered directly from TyCommonParams and ignores defaultValue. Any
     * other key is prefixed before lookup, with defaultValue passed along: "channel" reads the
     * property "ty_custom_channel", and a null key is concatenated into "ty_custom_null".
     */
    public String getCustomKeyValue(String key, String defaultValue) {
        if ("ty_client_id".equals(key)) {
            return TyCommonParams.getInstance().getClientID();
        }
        return TyCommonParams.getInstance().getProperties("ty_custom_" + key, defaultValue);
    }


    @Override
    public void iswInstalled(BaseCallback baseCallback) {
        ServerManager.getIns().iswInstalled(baseCallback);
    }

    @Override
    public void fetchAiHelpUnreadMsgCount() {
        ServerManager.getIns().fetchAiHelpUnreadMsgCount();
    }

    @Override
    public void showAiHelp(ShowAiHelpParams showAiHelpParams) {
        ServerManager.getIns().showAiHelp(showAiHelpParams);
    }

    @Override
    public void registerAiHelpAsyncEventListener(String type, RegisterAiHelpAsyncEventListener listener) {
        ServerManager.getIns().registerAiHelpAsyncEventListener(type, listener);
    }

    @Override
    public void setLoginUserInfo(AiHelpLoginParams aiHelpLoginParams) {
        ServerManager.getIns().setLoginUserInfo(aiHelpLoginParams);
    }

    @Override
    public void logoutAIHelp() {
        ServerManager.getIns().logoutAIHelp();
    }

    @Override
    public void updateServerUrl(String url) {
        ServerManager.getIns().updateServerUrl(url);
    }

    /**
     * The whole array is handed over unchanged, and no check on its length or contents is made
     * here.
     */
    @Override
    public void updateServerUrlList(String[] urls) {
        ServerManager.getIns().updateServerUrlList(urls);
    }

    @Override
    public void setFirebaseCrashCustomKey(String key, String value) {
        ServerManager.getIns().setFirebaseCrashCustomKey(key, value);
    }

    /**
     * Name, message and stack trace arrive as separate strings and are forwarded in that order,
     * leaving any assembly of the report to ServerManager.
     */
    @Override
    public void reportFirebaseCrashException(String name, String message, String stackTrace) {
        ServerManager.getIns().reportFirebaseCrashException(name, message, stackTrace);
    }

    @Override
    public void reportFirebaseCrashLog(String log) {
        ServerManager.getIns().reportFirebaseCrashLog(log);
    }

    @Override
    public void setFirebaseCrashUserIdentifier(String uid) {
        ServerManager.getIns().setFirebaseCrashUserIdentifier(uid);
    }

    @Override
    public void setAutoLogoutResultListener(LogoutCallback logoutCallback) {
        ServerManager.getIns().setAutoLogoutResultListener(logoutCallback);
    }

    @Override
    public void setSurveyInfoChangedListener(SurveyInfoChanged surveyInfoChanged) {
        ServerManager.getIns().setSurveyInfoChangedListener(surveyInfoChanged);
    }

    /**
     * The user ID and token travel together in one call, so survey requests made afterwards can
     * rely on both being set at the same time.
     */
    @Override
    public void setUserInfo(String userId, String jwtToken) {
        ServerManager.getIns().setUserInfo(userId,jwtToken);
    }

    @Override
    public void survey(String citizenId, String citizenName, Result realinfoCallback) {
        ServerManager.getIns().survey(citizenId, citizenName, realinfoCallback);
    }

    /**
     * The old and the new identity pairs are forwarded in the same order they are received, old
     * pair first.
     */
    @Override
    public void reSurvey(String oldCitizenId, String oldCitizenName, String citizenId, String citizenName, Result netIdentityCallback) {
        ServerManager.getIns().reSurvey(oldCitizenId,oldCitizenName,citizenId,citizenName,netIdentityCallback);
    }

    @Override
    public void refreshSurveyInfo() {
        ServerManager.getIns().refreshSurveyInfo();
    }

    /**
     * Returns whatever text ServerManager holds; refreshSurveyInfo and the listener registered
     * through setSurveyInfoChangedListener are the related calls.
     */
    @Override
    public String getSurveyInfo() {
        return ServerManager.getIns().getSurveyInfo();
    }

    /**
     * Returns the flag as the text "true" or "false" rather than a boolean, and reads it from
     * TyCommonParams instead of asking ServerManager.
     */
    public String isCertificationEnable() {
        return TyCommonParams.getInstance().getSurveyEnable() ? "true" : "false";
    }

    @Override
    public void showCollectThirdInfo() {
        ServerManager.getIns().showCollectThirdInfo();
    }

    /**
     * Like showCollectThirdInfo, this takes no arguments, so what it shows is decided entirely in
     * ServerManager.
     */
    @Override
    public void showCollectUserInfo() {
        ServerManager.getIns().showCollectUserInfo();
    }
}
