/*
 * Adapts the game-facing LoginPayInterface onto the platform's SDKAPI, GameCenterApi and AiHelpApi
 * singletons. Each method turns the caller's params into builder objects, JSON "action" strings or
 * EventBus payloads, forwards them, and wraps the caller's callback in an adapter class. Every
 * login entry point first stores the caller's LoginCallback in mCurrentLoginCallback and then
 * hands the shared SingleLogin listener to the SDK. Channel binding takes two steps:
 * checkChannelAccount fetches SnsInfo and caches it under a generated token, and
 * bindChannelAccount looks that token up, fetching the SnsInfo again if the entry is gone.
 * Analytics methods flatten a JSON object into a string map before forwarding it.
 */
package com.alritra.sdk.sdk_inter_login_impl;

import android.app.Activity;
import android.text.TextUtils;

import com.alritra.gamesdk.api.AiHelpApi;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.api.v2.ExitParam;
import com.alritra.gamesdk.api.v2.GameCenterApi;
import com.alritra.gamesdk.api.v2.GameCenterUtil;
import com.alritra.gamesdk.api.v2.LoginParam;
import com.alritra.gamesdk.data.IsolationLocalKVReader;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.event.data.WeixinShareData;
import com.alritra.gamesdk.login.model.SnsInfo;
import com.alritra.gamesdk.model.HelpAcknowledgment;
import com.alritra.gamesdk.model.HelpAsyncEventListener;
import com.alritra.gamesdk.model.HelpEventType;
import com.alritra.gamesdk.model.HelpInitParam;
import com.alritra.gamesdk.model.HelpShowParam;
import com.alritra.gamesdk.model.HelpUserConfig;
import com.alritra.gamesdk.model.InitParam;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.sdk.sdk_inter_layer.LogUtil;
import com.alritra.sdk.sdk_inter_layer.TyCommonParams;
import com.alritra.sdk.sdk_inter_layer.interfaces.BaseCallback;
import com.alritra.sdk.sdk_inter_layer.interfaces.BindCallback;
import com.alritra.sdk.sdk_inter_layer.interfaces.CheckChannelAccountCallback;
import com.alritra.sdk.sdk_inter_layer.interfaces.DeviceInfoCallback;
import com.alritra.sdk.sdk_inter_layer.interfaces.ExitGameCallback;
import com.alritra.sdk.sdk_inter_layer.interfaces.LocalDeliverListener;
import com.alritra.sdk.sdk_inter_layer.interfaces.LoginCallback;
import com.alritra.sdk.sdk_inter_layer.interfaces.LoginPayInterface;
import com.alritra.sdk.sdk_inter_layer.interfaces.LogoutCallback;
import com.alritra.sdk.sdk_inter_layer.interfaces.RegisterAiHelpAsyncEventListener;
import com.alritra.sdk.sdk_inter_layer.interfaces.ShareCallback;
import com.alritra.sdk.sdk_inter_layer.params.AiHelpLoginParams;
import com.alritra.sdk.sdk_inter_layer.params.InitParams;
import com.alritra.sdk.sdk_inter_layer.params.PayParams;
import com.alritra.sdk.sdk_inter_layer.params.ShareParams;
import com.alritra.sdk.sdk_inter_layer.params.ShowAiHelpParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPayImpl implements LoginPayInterface {
    private static final String TAG = "LoginImpl";
    /**
     * Key under which saveToken writes, and silentLogin reads, the login token in the
     * "loginPayImpl" isolated store.
     */
    private static final String KEY_TOKEN = "token";

    /**
     * One listener shared by every login path (type, password, token and GameCenter login); it is
     * built with this instance.
     */
    private final SingleLogin mSingleLogin = new SingleLogin(this);
    /**
     * Overwritten by each login entry point just before its request is sent, so only the most
     * recent caller's callback is held; it is not read in this class.
     */
    public LoginCallback mCurrentLoginCallback;
    public ShareCallback mCurrentShareCallback;
    public LogoutCallback mLogoutCallback;
    /**
     * Set only by setAutoLogoutResultListener; nothing in this class reads it.
     */
    public LogoutCallback mInitAutoLogoutCallback;

    /**
     * Maps a channel token ("channel:UUID") to the SnsInfo fetched for it; insertion order lets
     * the oldest entry be found as the first key when evicting. Entries are not removed after a
     * bind.
     */
    private final LinkedHashMap<String, SnsInfo> mCacheSnsInfo = new LinkedHashMap<>();

    /**
     * 初始化
     */
    @Override
    public void init(final InitParams initParams, final Activity activity) {
        // The whole setup sits in one try, so any exception here, such as Integer.valueOf on a
        // non-numeric app id, is only logged and SDKAPI.init is never reached.
        try {
            // The AiHelp custom init param is set only when an aihelp section is present, and
            // always before SDKAPI.init runs.
            if (null != initParams && null != initParams.aihelp) {
                AiHelpApi.getInstance().setCustomInitParam(
                        HelpInitParam.newBuilder()
                                .withInChinaMainland(initParams.aihelp.isInChinaMainland)
                                .withInIndian(initParams.aihelp.isInIndia)
                                .build());
            }

            // An explicit serverURL wins; a null or empty one (TextUtils.isEmpty covers both)
            // falls back to the "ty_server_url" string resource.
            String url = initParams.serverURL;
            if (TextUtils.isEmpty(initParams.serverURL)) {
                //未传入时读取资源配置
                url = SDKWrapper.getInstance().getStringData("ty_server_url");
            }
            // The list defaults to an empty ArrayList; a non-empty serverURLs array replaces it
            // with Arrays.asList, a fixed-size view backed by that array.
            List<String> urls = new ArrayList<>();
            if (initParams.serverURLs != null && initParams.serverURLs.length > 0) {
                urls = Arrays.asList(initParams.serverURLs);
            }
            // The app id is kept as a string in TyCommonParams and converted here, e.g. "1001"
            // becomes 1001; a value like "abc" throws and lands in the catch.
            final InitParam param = new InitParam.Builder()
                    .withActivity(activity)
                    .withClientId(TyCommonParams.getInstance().getClientID())
                    .withAppId(Integer.valueOf(TyCommonParams.getInstance().getAppID()))
                    .withServerUrl(url)
                    .withServerList(urls)
                    .build();
            //初始化
            SDKAPI.getIns().init(param);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "initFail:" + e.getMessage());
        }
    }

    /**
     * 获取设备信息
     */
    @Override
    public void getDeviceInfo(final DeviceInfoCallback deviceInfoCallback) {
        // The device id result comes back asynchronously through DeviceInfoImpl, which wraps the
        // caller's callback.
        SDKAPI.getIns().getDeviceId(
                new DeviceInfoImpl(deviceInfoCallback));
    }

    /**
     * 监听本地物品投递事件
     *
     * @param eventListener 监听对象
     */
    @Override
    public void setLocalDeliverListener(LocalDeliverListener eventListener) {
        // A null listener is passed straight through to clear the SDK listener instead of being
        // wrapped.
        if (null == eventListener) {
            SDKAPI.getIns().setLocalDeliverListener(null);
        } else {
            SDKAPI.getIns().setLocalDeliverListener(new LocalDeliverListenerImpl(eventListener));
        }
    }

    /**
     * 静默登录
     */
    @Override
    public void silentLogin(LoginCallback loginCallback) {
        // Silent login needs feature support and a saved token. Each missing condition reports its
        // own code and returns before the callback is stored, so mCurrentLoginCallback keeps its
        // previous value.
        if (!GameCenterUtil.getIns().isSupportFeature(GameCenterUtil.FEATURE_SILENT_LOGIN)) {
            loginCallback.onFail(2025020601, "not support silent login");
            return;
        }
        // Reads the same store name and key that saveToken writes, so this is empty until a token
        // has been saved.
        String token = new IsolationLocalKVReader("loginPayImpl").read(KEY_TOKEN);
        if (TextUtils.isEmpty(token)) {
            loginCallback.onFail(2025022001, "token is empty");
            return;
        }
        // Stored before loginByToken so the result arriving through mSingleLogin belongs to this
        // caller.
        mCurrentLoginCallback = loginCallback;
        SDKAPI.getIns().loginByToken(token, mSingleLogin);
    }

    /**
     * 保存token
     */
    public void saveToken(String token) {
        // commit persists the write so a later silentLogin can read it back with the same store
        // name and key.
        new IsolationLocalKVReader("loginPayImpl").write(KEY_TOKEN, token).commit();
    }

    /**
     * 登录-区分渠道
     */
    @Override
    public void loginByType(String channel, LoginCallback loginCallback) {

        LogUtil.d(TAG, "loginByType, start, type:" + channel);
        // Stored before the request for the same reason as in silentLogin.
        mCurrentLoginCallback = loginCallback;
        SDKAPI.getIns().loginByType(channel, mSingleLogin);
        LogUtil.d(TAG, "loginByType, end.");
    }

    /**
     * 登录-输入用户名和密码登录
     */
    @Override
    public void loginByTypeWithExtra(String channel, String extra, LoginCallback loginCallback) {

        LogUtil.d(TAG, "loginByTypeWithExtra, start, type:" + channel);
        // Only "uidPwd" is handled. For any other channel the callback is neither stored nor
        // called; extra that is not valid JSON fails it with -1. Missing "uid" or "password" keys become empty
        // strings via optString.
        if (channel.equals("uidPwd")) {
            try {
                JSONObject jsonObject = new JSONObject(extra);
                String userName = jsonObject.optString("uid");
                String pwd = jsonObject.optString("password");
                // The callback is stored only after the extra JSON parses; on a parse error the
                // given callback is failed directly and the stored one is left untouched.
                mCurrentLoginCallback = loginCallback;
                SDKAPI.getIns().loginByPwd(userName, pwd, mSingleLogin);
            } catch (JSONException e) {
                e.printStackTrace();
                loginCallback.onFail(-1, e.getMessage());
            }
        }
    }

    /**
     * 登录--不区分渠道
     */
    @Override
    public void login(LoginCallback loginCallback) {
        LogUtil.d(TAG, "login, start");
        mCurrentLoginCallback = loginCallback;

        // The channel-agnostic login goes through GameCenterApi with an all-default LoginParam
        // rather than through SDKAPI.
        GameCenterApi.getInstance().login(LoginParam.newBuilder().build(), mSingleLogin);
        LogUtil.d(TAG, "login, end");
    }

    /**
     * 登出
     */
    @Override
    public void logout(LogoutCallback logoutCallback) {

        LogUtil.d(TAG, "logout, start");
        // Only stored here; logout() takes no callback argument, so the result is not tied to this
        // call in this method.
        mLogoutCallback = logoutCallback;
        SDKAPI.getIns().logout();
    }

    /**
     * 清除渠道登录状态
     */
    @Override
    public void clearChannelLoginState(String channel) {
        LogUtil.d(TAG, "clearChannelLoginState, start");
        // Clears the login state of one channel through the channel overload of logout; no
        // callback is stored or called.
        SDKAPI.getIns().logout(channel);
    }

    /**
     * 获取所有已绑定渠道
     */
    @Override
    public List<String> getBindTypes() {
        // Returns a new empty LinkedList on each call; no SDK query is made.
        return new LinkedList<>();
    }

    /**
     * 账号渠道绑定检查(成功会返回一个channelAccountToken用来做最后确认绑定)
     */
    @Override
    public void checkChannelAccount(final String channel, final CheckChannelAccountCallback callback) {
        //拿到授权信息
        SDKAPI.getIns().getSnsInfo(channel, new SDKCallBack<SnsInfo>() {
            @Override
            public void call(int errCode, final SnsInfo snsInfo, String msg) {
                // A failed authorization reports -1 with an empty token and caches nothing.
                if (errCode != 0 || null == snsInfo) {
                    callback.onCheckResult(-1, msg, "");
                    return;
                }

                // A random UUID makes each check's token unique, e.g. channel "wx" gives "wx:"
                // followed by a fresh UUID, so repeated checks on one channel get separate cache
                // entries.
                final String channelToken = channel + ":" + UUID.randomUUID().toString();
                // Eviction runs before the put and only when size exceeds 3, so the cache tops out
                // at 4. With 4 entries the next check removes the oldest (size 3) and then adds
                // one (size 4 again).
                if (mCacheSnsInfo.size() > 3) {
                    //缓存超过3个时删除最早的一个
                    String key = mCacheSnsInfo.keySet().iterator().next();
                    mCacheSnsInfo.remove(key);
                }
                mCacheSnsInfo.put(channelToken, snsInfo);
                // The server check runs on the SnsInfo that was just cached, and its reply string
                // is parsed below.
                SDKAPI.getIns().checkSnsInfo(snsInfo, new SDKCallBack.Base1() {
                    @Override
                    public void callback(int errCode, String msg) {

                        // Result codes passed to the caller: -1 no SnsInfo (token ""), -2 check
                        // call failed or returned nothing readable, -3 server code not 0, 0 not yet bound,
                        // -4 already bound. Every code except -1 still hands back the token, whose
                        // cache entry stays in place.
                        if (errCode != 0 || TextUtils.isEmpty(msg)) {
                            callback.onCheckResult(-2, msg, channelToken);
                            return;
                        }
                        try {
                            // Expects a reply such as
                            // {"result":{"code":0,"info":"...","exist":1}}. A missing "result"
                            // leaves jObj null, and the resulting exception is caught as -2. A
                            // missing "code" defaults to -1 and yields -3; a missing "exist"
                            // defaults to 0 and counts as not bound.
                            JSONObject jObj = new JSONObject(msg).optJSONObject("result");
                            int code = jObj.optInt("code", -1);
                            String info = jObj.optString("info");
                            int exist = jObj.optInt("exist");
                            if (code != 0) {
                                callback.onCheckResult(-3, info, channelToken);
                                return;
                            }
                            if (exist == 0) {
                                //未绑定
                                callback.onCheckResult(0, info, channelToken);
                                return;
                            }
                            //已绑定，需在回调中返回info和channelAccountToken
                            callback.onCheckResult(-4, info, channelToken);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onCheckResult(-2, msg, channelToken);
                        }
                    }
                });
            }
        });
    }

    /**
     * 绑定渠道账号
     */
    @Override
    public void bindChannelAccount(final String channel, String channelAccountToken, final BindCallback bindCallback) {

        // The token is the one handed out by checkChannelAccount; an unknown or evicted token
        // gives null and triggers a fresh authorization.
        SnsInfo snsInfo = mCacheSnsInfo.get(channelAccountToken);

        if (snsInfo == null) {
            //未拿到授权信息 需要重新获取
            SDKAPI.getIns().getSnsInfo(channel, new SDKCallBack<SnsInfo>() {
                @Override
                public void call(int errCode, SnsInfo snsInfo, String errInfo) {
                    if (errCode != 0 || null == snsInfo) {
                        //获取渠道信息失败 bindCallback返回错误
                        bindCallback.onBindResult(-1, errInfo);
                        return;
                    }
                    // Binding continues only once a non-null SnsInfo has been obtained.
                    realBindChannelAccount(snsInfo, bindCallback);
                }
            });
        } else {
            realBindChannelAccount(snsInfo, bindCallback);
        }
    }

    /**
     * Binds the SnsInfo to the uid of the user currently held by SDKWrapper. A non-zero errCode is
     * passed on unchanged, success is reported as 0, and both paths pass errInfo through.
     */
    private void realBindChannelAccount(final SnsInfo snsInfo, final BindCallback bindCallback) {
        String uid = SDKWrapper.getInstance().getUid();
        SDKAPI.getIns().bindBySnsId(snsInfo, uid, new SDKCallBack.Base1() {
            @Override
            public void callback(int errCode, String errInfo) {

                if (errCode != 0) {
                    //绑定失败
                    bindCallback.onBindResult(errCode, errInfo);
                } else {
                    bindCallback.onBindResult(0, errInfo);
                }
            }
        });
    }

    @Override
    public void exitGame(String channelType, ExitGameCallback exitGameCallback) {
        // channelType is not used; exit always goes through GameCenterApi with a default
        // ExitParam, and ExitCallbackImpl relays the result.
        GameCenterApi.getInstance().exitGame(ExitParam.newBuilder().build(), new ExitCallbackImpl(exitGameCallback));
    }

    /**
     * 获取商品列表
     */
    @Override
    public void getSkuDetailsList(BaseCallback baseCallback) {

        LogUtil.d(TAG, "getSkuDetailsList, start");
        try {
            // The SKU list is requested through the generic thirdExtend channel with an action
            // string. If building or sending fails, the error is only logged and baseCallback is
            // never called.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "ACTION_GET_SKU_DETAILS_LIST");
            SDKAPI.getIns().thirdExtend(jsonObject.toString(),
                    new GetSKuDetailsImpl(baseCallback));
        } catch (Exception e) {
            LogUtil.d(TAG, "getSkuDetailsList, e:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 购买
     */
    @Override
    public void charge(final PayParams payParams) {
        LogUtil.d(TAG, "charge, start");
        // In the request the game order id fills payReq.appInfo, while serverAppInfo goes under
        // the "appInfo" key of the extra map, so two different values share that name.
        PayEventData.PayReq payReq = new PayEventData.PayReq();
        payReq.prodId = payParams.productId;
        payReq.gameId = payParams.gameId;
        payReq.prodName = payParams.productName;
        payReq.prodCount = payParams.productCount;
        payReq.prodPrice = payParams.productPrice;

        payReq.appInfo = payParams.gameOrderId;
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("appInfo", payParams.serverAppInfo);
        payReq.extra = extra;
        // ChargeImpl receives the full payParams to build its result.
        SDKAPI.getIns().charge(payReq, new ChargeImpl(payParams));
    }

    /**
     * 购买
     */
    @Override
    public void pay(final PayParams payParams) {

        LogUtil.d(TAG, "pay, start, params:" + payParams.toString());

        // One PayImpl instance serves whichever branch is taken below.
        PayImpl impl = new PayImpl(payParams);

        // A non-empty chargeService selects payNew with an explicit pay type and a PayReq built
        // the same way as in charge; otherwise the positional pay call is used.
        if (!TextUtils.isEmpty(payParams.chargeService)) {
            PayEventData.PayData payData = new PayEventData.PayData();
            PayType payType = new PayType();
            PayEventData.PayReq payReq = new PayEventData.PayReq();
            payReq.prodId = payParams.productId;
            payReq.gameId = payParams.gameId;
            payReq.prodName = payParams.productName;
            payReq.prodCount = payParams.productCount;
            payReq.prodPrice = payParams.productPrice;

            payReq.appInfo = payParams.gameOrderId;
            HashMap<String, String> extra = new HashMap<String, String>();
            extra.put("appInfo", payParams.serverAppInfo);
            payReq.extra = extra;
            payData.payReq = payReq;
            // The chargeService string is passed as-is as the pay type.
            payType.paytype = payParams.chargeService;
            SDKAPI.getIns().payNew(payData, payType, impl);
        } else {
            HashMap<String, String> extra = new HashMap<String, String>();
            extra.put("appInfo", payParams.serverAppInfo);
            // gameId must be an int here. "12" gives 12, while a null or non-numeric value throws
            // inside parseInt, is swallowed, and leaves -1.
            int gameId = -1;
            try {
                gameId = Integer.parseInt(payParams.gameId);
            } catch (Exception e) {
            }
            SDKAPI.getIns().pay(payParams.productId, payParams.productName,
                    payParams.productCount, gameId, impl,
                    payParams.gameOrderId, extra);
        }
    }

    @Override
    public void appsFlyerEventReport(String eventName, String jsonParams) {
        try {
            // jsonParams must be a JSON object. A parse error is only printed, so the event is
            // dropped and the start log is never written.
            JSONObject jsonObject = new JSONObject(jsonParams);
            Iterator<String> iterator = jsonObject.keys();
            HashMap<String, String> params = new HashMap<>(jsonObject.length());
            while (iterator.hasNext()) {
                String key = iterator.next();
                // getString turns non-string values into text, e.g. {"level":5} becomes "level" ->
                // "5".
                params.put(key, jsonObject.getString(key));
            }
            LogUtil.d(TAG, "appsFlyerEventReport, start, eventName:" +
                    eventName + ", jsonParams:" + jsonParams);
            SDKAPI.getIns().appsFlyerEventReport(eventName, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void getAppsFlyerDeviceId(final BaseCallback baseCallback) {
        // The AppsFlyer device id arrives asynchronously through GetAfDidCallback, which wraps
        // baseCallback.
        SDKAPI.getIns().getAppsFlyerDeviceId(new GetAfDidCallback(baseCallback));
    }

    @Override
    public void setAppsFlyerCommonParam(String jsonParam) {
        try {
            // Same flattening as appsFlyerEventReport; the map becomes the common parameters, and
            // an invalid JSON string leaves them unchanged.
            JSONObject jsonObject = new JSONObject(jsonParam);
            Iterator<String> iterator = jsonObject.keys();
            HashMap<String, String> params = new HashMap<>(jsonObject.length());
            while (iterator.hasNext()) {
                String key = iterator.next();
                params.put(key, jsonObject.getString(key));
            }
            LogUtil.d(TAG, "setAppsFlyerCommonParam, start, jsonParam:" +
                    jsonParam);
            SDKAPI.getIns().setAppsFlyerCommonParam(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void firebaseEventReport(String eventName, String jsonParams) {
        try {
            // Flattens the JSON object to string values as in appsFlyerEventReport before
            // reporting the Firebase event; invalid JSON drops the event.
            JSONObject jsonObject = new JSONObject(jsonParams);
            Iterator<String> iterator = jsonObject.keys();
            HashMap<String, String> params = new HashMap<>(jsonObject.length());
            while (iterator.hasNext()) {
                String key = iterator.next();
                params.put(key, jsonObject.getString(key));
            }
            LogUtil.d(TAG, "firebaseEventReport, start, eventName:" +
                    eventName + ", jsonParams:" + jsonParams);
            SDKAPI.getIns().firebaseEventReport(eventName, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setFirebaseUserProperty(String jsonParam) {
        try {
            // The flattened map is sent as Firebase user properties; a parse failure sends
            // nothing.
            JSONObject jsonObject = new JSONObject(jsonParam);
            Iterator<String> iterator = jsonObject.keys();
            HashMap<String, String> params = new HashMap<>(jsonObject.length());
            while (iterator.hasNext()) {
                String key = iterator.next();
                params.put(key, jsonObject.getString(key));
            }
            LogUtil.d(TAG, "setFirebaseUserProperty, start, jsonParam:" +
                    jsonParam);
            SDKAPI.getIns().setFirebaseUserProperty(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setFirebaseCommonParam(String jsonParam) {
        try {
            // The flattened map is sent as Firebase common parameters; a parse failure sends
            // nothing.
            JSONObject jsonObject = new JSONObject(jsonParam);
            Iterator<String> iterator = jsonObject.keys();
            HashMap<String, String> params = new HashMap<>(jsonObject.length());
            while (iterator.hasNext()) {
                String key = iterator.next();
                params.put(key, jsonObject.getString(key));
            }
            LogUtil.d(TAG, "setFirebaseCommonParam, start, jsonParam:" +
                    jsonParam);
            SDKAPI.getIns().setFirebaseCommonParam(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void share(ShareParams shareParams) {

        LogUtil.d(TAG, "share, shareParams:" + shareParams);
        // The Weixin result callback is registered with SDKCallBacks on every call, before any
        // payload is published.
        SDKCallBacks.getIns().setWeixin(new ShareWeixinCallback(this));
        // Stored even when the channel is not "wx" or the type is not recognised; in those cases
        // nothing is published.
        mCurrentShareCallback = shareParams.shareCallback;
        if (shareParams.channel.equals("wx")) {

            // The resource's "type" entry picks one of three payload builders, and each publishes
            // on its own EventBus topic.
            String shareWXType = (String) shareParams.resource.get("type");
            if ("link".equals(shareWXType)) {

                shareWxLink(shareParams);
            } else if ("image".equals(shareWXType)) {

                shareWxImage(shareParams);
            } else if ("miniData".equals(shareWXType)) {

                shareMiniData(shareParams);
            }
        }
    }

    private void shareMiniData(ShareParams shareParams) {
        WeixinShareData.MiniData miniData = new WeixinShareData.MiniData();
        miniData.appId = (String) shareParams.resource.get("appId");
        miniData.url = (String) shareParams.resource.get("url");
        miniData.miniPath = (String) shareParams.resource.get("miniPath");

        try {
            // A missing, non-string or non-numeric miniProgramType makes parsing throw, and the
            // catch falls back to 0.
            miniData.miniProgramType = Integer.parseInt((String) shareParams.resource.get("miniProgramType"));
        } catch (Exception e) {
            miniData.miniProgramType = 0;
        }
        miniData.title = (String) shareParams.resource.get("title");
        miniData.des = (String) shareParams.resource.get("des");
        miniData.picResPath = (String) shareParams.resource.get("picResPath");
        EventBus.publish("WEIXIN_SHARE_MINI", miniData);

    }

    private void shareWxImage(ShareParams shareParams) {

        WeixinShareData.PicData picData = new WeixinShareData.PicData();
        picData.title = (String) shareParams.resource.get("title");
        picData.des = (String) shareParams.resource.get("des");
        picData.path = (String) shareParams.resource.get("path");

        // The optional "extra" map carries a "target" value that is parsed into the share type.
        @SuppressWarnings("unchecked")
        Map<String, String> extra = ((Map<String, String>) shareParams.resource.get("extra"));

        // A missing map, a missing "target" or a non-numeric target all give type 0.
        if (extra != null) {
            try {
                picData.type = Integer.parseInt(extra.get("target"));
            } catch (Exception e) {
                picData.type = 0;
            }
        } else {
            picData.type = 0;
        }
        EventBus.publish("WEIXIN_SHARE_PICTURE", picData);
    }

    private void shareWxLink(ShareParams shareParams) {
        WeixinShareData.UrlData urlData = new WeixinShareData.UrlData();
        urlData.url = (String) shareParams.resource.get("url");
        urlData.title = (String) shareParams.resource.get("title");
        urlData.des = (String) shareParams.resource.get("des");

        try {
            // If picRes is missing or non-numeric, the exception is swallowed and the field keeps
            // the value it had in the new UrlData.
            urlData.picRes = Integer.parseInt((String) shareParams.resource.get("picRes"));
        } catch (Exception e) {

        }

        urlData.picResPath = (String) shareParams.resource.get("picResPath");
        @SuppressWarnings("unchecked")
        Map<String, String> extra = ((Map<String, String>) shareParams.resource.get("extra"));

        // The target type is resolved with the same 0 fallback as in shareWxImage.
        if (extra != null) {
            try {
                urlData.type = Integer.parseInt(extra.get("target"));
            } catch (Exception e) {
                urlData.type = 0;
            }
        } else {
            urlData.type = 0;
        }
        EventBus.publish("WEIXIN_SHARE_URL", urlData);
    }

    /**
     * 判断微信是否安装
     */
    @Override
    public void iswInstalled(BaseCallback baseCallback) {

        // Whether Weixin is installed is asked through thirdExtend, and IswInstalledCallbackImpl
        // passes the answer to baseCallback.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "isWxInstalled");
            SDKAPI.getIns().thirdExtend(jsonObject.toString(),
                    new IswInstalledCallbackImpl(baseCallback));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 主动刷新一次未读消息数
     */
    @Override
    public void fetchAiHelpUnreadMsgCount() {
        // Only triggers a fetch; no count is returned to the caller here.
        AiHelpApi.getInstance().fetchUnreadMessageCount();
    }

    @Override
    public void showAiHelp(ShowAiHelpParams showAiHelpParams) {
        AiHelpApi.getInstance().show(
                HelpShowParam.newBuilder()
                        .withEntranceId(showAiHelpParams.entranceId)
                        .withWelcomeMsg(showAiHelpParams.welcomeMsg).build()
        );
    }

    @Override
    public void registerAiHelpAsyncEventListener(String type, final RegisterAiHelpAsyncEventListener registerAiHelpAsyncEventListener) {
        // HelpEventType.valueOf needs the exact enum constant name; any other string throws
        // IllegalArgumentException to the caller before registration. Each event name and
        // acknowledgment is forwarded unchanged.
        AiHelpApi.getInstance().registerAsyncEventListener(HelpEventType.valueOf(type), new HelpAsyncEventListener() {
            @Override
            public void onAsyncEventReceived(String eventName, HelpAcknowledgment acknowledgment) {
                registerAiHelpAsyncEventListener.onEvent(eventName, acknowledgment);
            }
        });
    }

    @Override
    public void setLoginUserInfo(AiHelpLoginParams aiHelpLoginParams) {
        // Copies each AiHelpLoginParams field one-to-one into the HelpUserConfig builder.
        AiHelpApi.getInstance().setLoginUserInfo(
                new HelpUserConfig.Builder().withUserId(aiHelpLoginParams.userId)
                        .withUserName(aiHelpLoginParams.userName)
                        .withCustomData(aiHelpLoginParams.customData)
                        .withUserTags(aiHelpLoginParams.tag)
                        .withServerId(aiHelpLoginParams.serverId)
                        .withIsEnterpriseAuth(aiHelpLoginParams.isEnterpriseAuth).build()
        );
    }

    @Override
    public void logoutAIHelp() {
        AiHelpApi.getInstance().logout();
    }

    @Override
    public void updateServerUrl(String serverUrl) {
        // Replaces the server with a single URL; updateServerUrlList below passes several URLs
        // instead.
        SDKAPI.getIns().updateServer(serverUrl);
    }

    @Override
    public void updateServerUrlList(String[] urls) {
        // The array is passed as an Arrays.asList view.
        SDKAPI.getIns().updateServer(Arrays.asList(urls));
    }

    @Override
    public void setFirebaseCrashCustomKey(String key, String value) {
        // Crash custom keys go through thirdExtend with a fixed action name; the callback is
        // empty, so the result is ignored.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "setFirebaseCrashCustomKey");
            jsonObject.put("key", key);
            jsonObject.put("value", value);
            SDKAPI.getIns().thirdExtend(jsonObject.toString(),
                    new SDKCallBack.Extend() {
                        @Override
                        public void callback(int code, String msg) {

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportFirebaseCrashException(String name, String message, String stackTrace) {
        // Name, message and stack trace travel as separate JSON fields; the outcome is ignored, as
        // for the other crash calls.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "reportFirebaseCrashException");
            jsonObject.put("name", name);
            jsonObject.put("message", message);
            jsonObject.put("stackTrace", stackTrace);
            SDKAPI.getIns().thirdExtend(jsonObject.toString(),
                    new SDKCallBack.Extend() {
                        @Override
                        public void callback(int code, String msg) {

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportFirebaseCrashLog(String msg) {
        // Sends one crash log message through thirdExtend; the callback's result is ignored.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "reportFirebaseCrashLog");
            jsonObject.put("message", msg);
            SDKAPI.getIns().thirdExtend(jsonObject.toString(),
                    new SDKCallBack.Extend() {
                        @Override
                        public void callback(int code, String msg) {

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setFirebaseCrashUserIdentifier(String identifier) {
        // Sets the crash user identifier through thirdExtend; the callback's result is ignored.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "setFirebaseCrashUserIdentifier");
            jsonObject.put("identifier", identifier);
            SDKAPI.getIns().thirdExtend(jsonObject.toString(),
                    new SDKCallBack.Extend() {
                        @Override
                        public void callback(int code, String msg) {

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setAutoLogoutResultListener(LogoutCallback logoutCallback) {
        // Only stores the listener for later auto-logout results.
        mInitAutoLogoutCallback = logoutCallback;
    }

    @Override
    public void showCollectThirdInfo() {
        // Delegates the third-party info screen to SDKAPI with no arguments or callback.
        SDKAPI.getIns().showCollectedThirdInfo();
    }

    @Override
    public void showCollectUserInfo() {
        // Delegates the collected user info screen to SDKAPI with no arguments or callback.
        SDKAPI.getIns().showCollectedUserInfo();
    }
}
