/*
 * Declares every account, billing, analytics, share, support and crash-report call the game makes.
 * Asynchronous results come back through the callback object passed in. charge and pay take no
 * callback and answer through PayParams.payCallback instead. share likewise answers through
 * ShareParams.shareCallback.
 */
package com.alritra.sdk.sdk_inter_layer.interfaces;

import android.app.Activity;

import com.alritra.sdk.sdk_inter_layer.params.AiHelpLoginParams;
import com.alritra.sdk.sdk_inter_layer.params.InitParams;
import com.alritra.sdk.sdk_inter_layer.params.PayParams;
import com.alritra.sdk.sdk_inter_layer.params.ShareParams;
import com.alritra.sdk.sdk_inter_layer.params.ShowAiHelpParams;

import java.util.List;

/**
 * Login, pay, share, report and AIHelp calls of the game.
 */
public interface LoginPayInterface {
    void init(InitParams initParams, Activity activity);

    void silentLogin(LoginCallback loginCallback);

    void loginByType(String loginType, LoginCallback loginCallback);

    void loginByTypeWithExtra(String loginType, String extra, LoginCallback loginCallback);

    void login(LoginCallback loginCallback);

    void logout(LogoutCallback logoutCallback);

    void clearChannelLoginState(String loginType);

    /**
     * Unlike most calls here, getBindTypes answers synchronously by its return value.
     */
    List<String> getBindTypes();

    void checkChannelAccount(String channelType, CheckChannelAccountCallback checkChannelAccountCallback);

    void bindChannelAccount(String channelType, String channelAccountToken, BindCallback bindCallback);

    void exitGame(String channelType, ExitGameCallback exitGameCallback);

    void getSkuDetailsList(BaseCallback baseCallback);

    /**
     * charge and pay both take only PayParams; the game learns the result from its payCallback
     * field.
     */
    void charge(PayParams payParams);

    void pay(PayParams payParams);

    void appsFlyerEventReport(String eventName, String jsonParams);

    void getAppsFlyerDeviceId(BaseCallback baseCallback);

    void setAppsFlyerCommonParam(String jsonParam);

    void firebaseEventReport(String eventName, String jsonParams);

    void setFirebaseUserProperty(String jsonParam);

    void setFirebaseCommonParam(String jsonParam);

    /**
     * getDeviceInfo answers through its own DeviceInfoCallback type rather than BaseCallback,
     * though both carry the same two methods.
     */
    void getDeviceInfo(DeviceInfoCallback deviceInfoCallback);

    void setLocalDeliverListener(LocalDeliverListener localDeliverListener);

    void share(ShareParams shareParams);

    void iswInstalled(BaseCallback baseCallback);

    void fetchAiHelpUnreadMsgCount();

    void showAiHelp(ShowAiHelpParams showAiHelpParams);

    void registerAiHelpAsyncEventListener(String type, RegisterAiHelpAsyncEventListener listener);

    void setLoginUserInfo(AiHelpLoginParams aiHelpLoginParams);

    void logoutAIHelp();

    void updateServerUrl(String url);

    void updateServerUrlList(String[] urls);

    void setFirebaseCrashCustomKey(String key, String value);

    /**
     * The crash exception is passed as three strings, so a stack trace must already be formatted
     * as text.
     */
    void reportFirebaseCrashException(String name, String message, String stackTrace);

    void reportFirebaseCrashLog(String log);

    void setFirebaseCrashUserIdentifier(String uid);

    void setAutoLogoutResultListener(LogoutCallback logoutCallback);

    void showCollectThirdInfo();

    void showCollectUserInfo();
}
