/*
 * Wraps the WeChat open SDK for the game SDK as one shared object that runs login, user-info and
 * authorization requests, shares of web pages, images, videos and mini programs, mini-program
 * launches and app payments, and turns WeChat's replies into SDK callbacks and analytics events.
 * onActivityCreate has to run first: it creates the API handle the request methods use, keeps the
 * activity needed for preferences, and registers the pay and base response handlers with
 * WxEntryManager. Each outgoing request leaves a marker in a field: a state nonce for
 * authorization, a transaction string for payment, and authType naming the running flow. The
 * handlers match each reply against these markers before acting. A refresh token kept in
 * SharedPreferences lets login skip the WeChat authorization screen, and it is rewritten from the
 * server reply after each successful sns login.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.barton.log.builder.ParamsBuilder;
import com.barton.log.ebarton.EventType;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alritra.gamecenter.android.thirdSDK.WeiXinPaySDK;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.android.SDKSnsLogin;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.ApiHelper;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.gameutil.model.GameUtilModel;
import com.alritra.gamesdk.gameutil.request.WXAuthorizeReq;
import com.alritra.gamesdk.gameutil.request.WeChatAuthInfoReq;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.login.ErrorCodeHandler;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.pay.model.OrderInfo;
import com.alritra.gamesdk.pay.model.ProductInfo;
import com.alritra.gamesdk.util.ActionRecord;
import com.alritra.gamesdk.util.GAUtil;
import com.alritra.gamesdk.util.QueryOrder;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKBitmapScale;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.WXUtil;
import com.alritra.main.wxapi.ProxyIWXAPIEventHandler;
import com.alritra.main.wxapi.WxEntryManager;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * One shared instance holds the WeChat API handle and the state of the flow in progress. The
 * response handlers registered in registerWxCallback reach that state again through getInstance,
 * so a reply is handled against whatever the latest request stored.
 */
public class CWeiXin {
    /**
     * Created only in onActivityCreate. Every request method dereferences it, so calling any of
     * them before onActivityCreate throws a NullPointerException.
     */
    private IWXAPI mWeChatApi;
    /**
     * Holds the result of registerApp. Only the three sharing methods SendApp, SendPicToWeChat and
     * SendVideoToWeChat check it; login, pay and authorization go ahead regardless.
     */
    private boolean isInit;
    /**
     * Set by getSnsUserInfo after its install check. isGetUserInfo, getUserInfoCallback and the
     * user-info branch of onRspOk read it back when the authorization reply arrives.
     */
    public GameUtilModel.USERINFO mUserinfo;
    /**
     * 登录或者获取用户资料
     */
    public String authType;
    /**
     * Created lazily by the first getInstance call and kept for the life of the process, so the
     * fields below persist across flows.
     */
    private static CWeiXin instance;
    /**
     * Static, so the login request stays reachable from the response handlers, which run outside
     * the call that started the login.
     */
    private static LoginEventData.Login loginData;
    private Activity activity;
    /**
     * The pay response handler and getParamsBuilder read this back, so each AppPay call replaces
     * what an earlier, unanswered payment left here.
     */
    private PayEventData.PayData payData;    //一次支付的最新数据，关系到之后的查询，支付成功，取消，放弃，失败等分析
    /**
     * Set to "<flow>@<nanoTime>" by each SendAuth request, for example "authLogin@123456". onRspOk
     * acts only when a reply carries exactly this value, then sets it to null, so a second reply
     * with the same state is logged as a repeat and ignored.
     */
    private String state = null;
    /**
     * Set to "pay" plus the current millisecond count just before a PayReq is sent, and carried as
     * its extData. The pay handler drops replies whose extData differs, then nulls this field so
     * the same reply cannot be handled twice.
     */
    private String payTransaction = null;
    /**
     * Callback type for results that follow a WeChat authorization; onWxAuthInfoCallback routes it
     * to wxAuthorizeListener.
     */
    public static final String GET_WX_INFO_AFTER_AUTH = "get_wx_info_after_auth";
    /**
     * Callback type for a server lookup made without a new authorization; onWxAuthInfoCallback
     * routes it to wxAuthInfoListener.
     */
    private static final String GET_WX_INFO_DIRECT = "get_wx_info_direct";
    /**
     * Relative path, appended to SDKWrapper's server base in getWXAuthInfoFromServer.
     */
    private static final String GET_WX_INFO_URL = "open/v4/user/get_user_wx_info";

    /**
     * Replaced on every getWXAuthInfo call, so only the most recent request's listener receives a
     * result.
     */
    private SDKCallBack.WXAuthInfoListener wxAuthInfoListener;
    /**
     * Replaced on every requestWXAuthorize call; it receives both early failures and the final
     * server result of the authorization flow.
     */
    private SDKCallBack.WXAuthorizeListener wxAuthorizeListener;

    /**
     * Every internal handler reaches the shared fields through this accessor, not through a
     * captured reference.
     */
    public static CWeiXin getInstance () {
        if (instance == null)
            instance = new CWeiXin();
        return instance;
    }

    /**
     * Must run before any other call here. It reads the WXAPPID string resource, creates and
     * registers the API handle, keeps the activity for preference access, hooks a login listener,
     * and registers the WeChat response handlers. Each call adds another login listener and
     * another set of handlers.
     */
    public void onActivityCreate (Activity act) {

        this.activity = act;
        // The same app id is used to create the API handle and to register with WeChat; an id that
        // does not match the app's WeChat entry leaves isInit false.
        String wxAppId = ResourceUtil.getString(act, "WXAPPID");
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        mWeChatApi = WXAPIFactory.createWXAPI(act, wxAppId);

        // 将该app注册到微信
        isInit = mWeChatApi.registerApp(wxAppId);

        SDKCallBacks.getIns().addLoginListener(new SDKCallBack.Login() {
            //回调码为3时清空refresh token
            @Override
            public void callback(int code, String msg) {
                if ( 3 == code ) {
                    clearToken();
                }
            }
        });

        // Without this registration, replies coming back from WeChat for auth, share and pay never
        // reach onRespGetAuth, onRespShare or the pay switch.
        registerWxCallback();


    }

    /**
     * A short toast through SDKToast, used for user-facing errors in sharing and payment.
     */
    private void tip (String msg) {
        SDKToast.Toast(msg, Toast.LENGTH_SHORT);
    }

    /**
     * 微信登录认证
     */
    public void login (LoginEventData.Login login) {
        // Marks the flow as a login, so onRespGetAuth treats a later authorization reply as a
        // login unless authType changes first. Path: track start; fail with code 5 if WeChat is
        // missing; otherwise keep the request, then either send an OAuth request or try a silent
        // login with the stored refresh token.
        authType = "login";
        String trackId = "";
        // The track id is taken only when extras exist and the value is non-empty. The interface
        // type below is copied whenever the key exists, even if its value is empty.
        if (login !=null && login.extras!=null && !TextUtils.isEmpty(login.extras.get("sdk_login_track_id"))) {
            trackId = login.extras.get("sdk_login_track_id");
        }

        String interface_type = "";
        if(login!=null && login.extras!=null && login.extras.containsKey("sdk_interface_type")){
            interface_type = login.extras.get("sdk_interface_type");
        }

        // Falls back to the WeChat pay SDK's name when the caller gave none, so the analytics
        // events always carry a channel name.
        String sdkName = (login != null && !TextUtils.isEmpty(login.sdkName)) ? login.sdkName : WeiXinPaySDK.sdkName;

        //统计 微信 login 开始
        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_channel_start",
                GAUtil.appendInternalChannelName(login,SDKParamsBuilder.newInstance())
                        .append("sdk_event_tips", "login_for_login")
                        .append("sdk_login_channel_type", sdkName)
                        .append("sdk_interface_type", interface_type)
                        .append("sdk_login_track_id", trackId)
                        .append("sdk_event_type","normal"));

        // 判断手机是否安装了微信客户端
        if (!mWeChatApi.isWXAppInstalled()) {
            SDKToast.Toast("没有安装微信客户端");

            //统计没有安装微信 callback 结束
            String errMsg = "没有安装微信客户端";
            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_channel_fail",
                    GAUtil.appendInternalChannelName(login,SDKParamsBuilder.newInstance())
                            .append("sdk_event_tips","login_for_login")
                            .append("sdk_channel_error_msg", errMsg)
                            .append("sdk_channel_error_code", "defualt_params")
                            .append("sdk_login_channel_type", sdkName)
                            .append("sdk_interface_type", interface_type)
                            .append("sdk_login_track_id", trackId)
                            .append("sdk_event_type","abnormal"));
            // Code 5 here is the same code onRespGetAuth sends when the user cancels
            // authorization.
            LoginManager.getInstance().loginFailed(5, errMsg, login);
            return;
        }

        //尝试静默登录
        String refreshToken = getRefreshToken();
        // Logs only whether a token exists, masking the token itself.
        SDKLog.i ("refresh token:" + (TextUtils.isEmpty(refreshToken) ? "empty" : "***"));
        // The login data is kept in a static field before any request goes out, because
        // onRespGetAuth reads it back through getLoginData when the auth response arrives.
        loginData = login;
        // An empty string, which is also what clearToken stores, means no silent login is
        // possible, so the full WeChat authorization screen is shown.
        if (TextUtils.isEmpty(refreshToken))
            authLogin();
        else {
            //统计静默登录的快速回调
            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_channel_succ",
                    GAUtil.appendInternalChannelName(login,SDKParamsBuilder.newInstance())
                            .append("sdk_event_tips", "login_for_login,silence_login")
                            .append("sdk_login_channel_type", sdkName)
                            .append("sdk_interface_type", interface_type)
                            .append("sdk_login_track_id", trackId)
                            .append("sdk_event_type","normal"));
            // The silent login is sent through SDKSnsLogin with the app id and the stored refresh
            // token; WeChat itself is not contacted on this path.
            Bundle loginParams = new Bundle();
            loginParams.putString("weixin_appId", SDKWrapper.getInstance().getStringData("WXAPPID"));
            loginParams.putString("refresh_token", getRefreshToken());
            // The login type string is "wx.refresh:" followed by the token. The login request is
            // passed along so SDKSnsLogin can report the result for that login.
            SDKSnsLogin.getIns().snsLogin("wx.refresh:" + getRefreshToken(), "", loginParams, new SDKCallBack.Sns() {
                @Override
                public int callback(int code, String msg) {
                    //refresh token 登录有异常，直接走普通流程
                    if (code != 0) {
                        // Any non-zero result falls back to a fresh OAuth request, so an expired
                        // or revoked refresh token still ends in an interactive login.
                        authLogin();
                        return 17;
                    }
                    try {
                        JSONObject data = new JSONObject(msg);
                        JSONObject result = data.optJSONObject("result");
                        // The server returns a new refresh token with each login. optString yields
                        // "" when the key is missing, and saving "" makes the next login go
                        // through authLogin.
                        String refreshToken = result.optString("refreshToken");
                        //update refresh token
                        saveRefreshToken(refreshToken);
                    } catch (JSONException e) {
                        SDKLog.e(e.getMessage(), e);
                    }
                    // Success returns 18 and the fallback returns 17; SDKSnsLogin decides what
                    // these values mean.
                    return 18;
                }
            },login);

        }

    }

    /**
     * 获取用户信息
     *
     * @param userinfo
     */
    public void getSnsUserInfo (GameUtilModel.USERINFO userinfo) {
        // authType is set before the install check, so it names the user-info flow even when the
        // method returns early.
        authType = "getSnsUserInfo";
        //统计 getSnsUserInfo 微信登录开始
        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_channel_start",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "login_for_snsinfo")
                        .append("sdk_login_channel_type", WeiXinPaySDK.sdkName)
                        .append("sdk_event_type","normal"));

        // 判断手机是否安装了微信客户端
        if (!mWeChatApi.isWXAppInstalled()) {
            SDKToast.Toast("没有安装微信客户端");
            SDKLog.e("getSnsUserInfo 没有安装微信客户端");

            //统计没有安装微信 callback 结束
            String errMsg = "没有安装微信客户端";
            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_channel_fail",
                    SDKParamsBuilder.newInstance()
                            .append("sdk_channel_error_msg", errMsg)
                            .append("sdk_channel_error_code", "defualt_params")
                            .append("sdk_event_tips", "login_for_snsinfo")
                            .append("sdk_login_channel_type", WeiXinPaySDK.sdkName)
                            .append("sdk_event_type","abnormal"));
            return;
        }
        // Stored only after the install check passes; isGetUserInfo needs it non-null to treat a
        // reply as belonging to this flow.
        mUserinfo = userinfo;

        // send oauth request
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The "getSnsUserInfo" prefix is what onRspOk later branches on, independent of authType.
        state = "getSnsUserInfo@" + String.valueOf(System.nanoTime());
        req.state = state;
        // Only the boolean from sendReq is logged; a false result produces no callback, and the
        // listener waits for a reply that may not come.
        SDKLog.i ("WeChat get user info api called result : " + mWeChatApi.sendReq(req));
    }

    /**
     * 微信登录认证
     */
    private void authLogin () {
        // send oauth request
        final SendAuth.Req req = new SendAuth.Req();
        // Does not touch authType; callers set it, and login sets "login" before reaching here.
        req.scope = "snsapi_userinfo";
        // The "authLogin" prefix falls into onRspOk's final branch, which completes the login
        // through SDKSnsLogin with the stored login request.
        state = "authLogin@" + String.valueOf(System.nanoTime());
        req.state = state;

        SDKLog.i ("WeChat authLogin api called result : " + mWeChatApi.sendReq (req));
    }

    /**
     * weixin app分享
     *
     * @param title        标题
     * @param text         内容（描述）
     * @param thumbId      缩略图ID
     * @param url          要分享的url
     * @param type         要分享的类型
     * @param thumbWebPath 要分享的缩略图
     * @return 是否成功
     */
    public boolean SendApp (String title, String text, int thumbId, String url, int type, String thumbWebPath) {
        // Unlike the picture and video shares, this method reports failure only through its return
        // value and toasts, never through onWeixinCallback.
        if (!isInit) {
            SDKLog.e("app registed failed...");
            return false;
        }

        // 判断手机是否安装了微信客户端
        if (!mWeChatApi.isWXAppInstalled()) {
            tip("没有安装微信客户端");
            return false;
        }

        SDKLog.i("Send WX web news, Check OK, begin to share...");

        WXWebpageObject web = new WXWebpageObject();
        web.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(web);
        msg.title = title;
        msg.description = text;

        Bitmap bmp = null;
        // A non-zero resource id takes precedence over the file path; with id 0 and an empty or
        // null path no thumbnail can be built and the share is refused.
        if (thumbId != 0) {
            Resources res = SDKWrapper.getInstance().getAct().getResources();
            bmp = BitmapFactory.decodeResource(res, thumbId);
        } else if (null != thumbWebPath && thumbWebPath.length() > 0) {
            bmp = BitmapFactory.decodeFile(thumbWebPath);
        }

        if (null == bmp) {
            SDKLog.e("微信分享用的缩略图为空，分享失败");
            tip("提取缩略图失败，分享失败");
            return false;
        }

        // Only the width is tested: a 100x30 image is scaled to 48x48, while a 40x200 image is
        // sent unscaled.
        if (bmp.getWidth() > 48) {
            SDKLog.i("缩略图太大，压缩一下");
            bmp = SDKBitmapScale.scaleImg(bmp, 48, 48);
        }

        msg.thumbData = WXUtil.bmpToByteArray(bmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is "webpage" plus the current millisecond count; nothing here checks it
        // against the share reply.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // Type 0 shares to Moments (timeline); any other value sends to a chat (session).
        req.scene =
                (type == 0) ? SendMessageToWX.Req.WXSceneTimeline
                        : SendMessageToWX.Req.WXSceneSession;
        boolean ret = mWeChatApi.sendReq(req);
        if (ret) {
            SDKLog.i("Share OK>>>>");
        } else {
            tip("微信分享失败");
            SDKLog.i("Share failed>>>>>");
        }
        return ret;
    }

    /**
     * weixin app分享
     *
     * @param title       标题
     * @param text        内容（描述）
     * @param id          缩略图ID
     * @param imagePath   要分享的图片路径
     * @param type        要分享的类型
     * @return 是否成功
     */
    public boolean SendPicToWeChat (String title, String text, int id, String imagePath, int type) {
        // Delegates to the two-argument overload using only the path and type; type is passed as
        // its scene, where 0 means timeline.
        return SendPicToWeChat(imagePath, type);
    }

    /**
     * 分享小程序
     * @param webpageUrl
     * @param miniprogramType
     * @param userName
     * @param path
     * @param title
     * @param description
     * @param thumbPath 缩略图路径或资源ID
     */
    public void ShareWXMiniProgram(String webpageUrl, int miniprogramType, String userName, String path,
                                   String title, String description, String thumbPath) {
        // Sends to a chat with no isInit or install check and no return value; the only failure
        // reported is a missing thumbnail, and only to the log.
        SDKLog.i("小程序分享");
        //创建小程序消息对象
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        //低版本网页链接
        miniProgramObj.webpageUrl = webpageUrl;
        //小程序类型
        miniProgramObj.miniprogramType = miniprogramType;
        //小程序原始id
        miniProgramObj.userName = userName;
        //小程序页面路径
        miniProgramObj.path = path;

        //小程序消息对象
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = title;
        msg.description = description;

        Bitmap bmp = null;
        // thumbPath is tried first as a file path. If that yields nothing, it is parsed as a
        // resource id: "/sdcard/a.png" decodes as a file, while "123" fails as a file and is then
        // loaded as resource 123.
        if (null != thumbPath && thumbPath.length() > 0) {
            bmp = BitmapFactory.decodeFile(thumbPath);
        }

        if (null == bmp) {
            try {
                // A non-numeric string, or a null path, makes Integer.valueOf throw
                // NumberFormatException, which the catch turns into a null bitmap and an early
                // return.
                bmp = BitmapFactory.decodeResource(activity.getResources(), Integer.valueOf(thumbPath));
            } catch (NumberFormatException e) {
                bmp = null;
            }
        }

        if (null == bmp) {
            SDKLog.i("小程序分享失败，提取缩略图失败");
            return;
        }

        double scale = 120.0;
        // The thumbnail is zoomed by WXUtil.getZoomImage with 120.0 as its scale argument before
        // conversion to bytes.
        bmp= WXUtil.getZoomImage(bmp, scale);

        msg.thumbData = WXUtil.bmpToByteArray(bmp,true);

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // Mini-program cards can only be sent to a chat here; there is no timeline option.
        req.scene = SendMessageToWX.Req.WXSceneSession;

        //调用api接口发送数据到微信
        mWeChatApi.sendReq(req);
    }

    /**
     * Asks WeChat to open a mini program by its user name, with no install check. Any reply is
     * routed by the base handler, which only logs its extMsg.
     */
    public void LaunchMiniProgram(String userName, String path, int type ) {
        SDKLog.i("启动小程序");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();

        //填小程序原始id
        req.userName = userName;

        //拉起小程序页面的可带参路径
        if(!TextUtils.isEmpty(path)){
            // An empty path is left unset, so WeChat opens the mini program at its default page.
            req.path = path;
        }

        //小程序版本类型
        req.miniprogramType = type;

        mWeChatApi.sendReq(req);
    }

    /**
     * app 分享imagepath
     *
     * @param imagePath 图片路径
     * @param scene     场景：0为朋友圈，其他为好友
     * @return
     */
    public boolean SendPicToWeChat (String imagePath, int scene) {
        // Failures go to onWeixinCallback: -3 when registration failed or the image cannot be
        // decoded, and -2 when WeChat is missing. Once the request is sent, the real outcome
        // arrives later through onRespShare with WeChat's errCode.
        if (!isInit) {
            SDKCallBacks.getIns().onWeixinCallback(-3);
            SDKLog.e("app registed failed...");
            return false;
        }

        // 判断手机是否安装了微信客户端
        if (!mWeChatApi.isWXAppInstalled()) {
            SDKCallBacks.getIns().onWeixinCallback(-2);
            tip("没有安装微信客户端");
            return false;
        }

        SDKLog.i("Send WX pic news, Check OK, begin to share...");

		// The full image is decoded from disk; a missing or unreadable file returns null.
		Bitmap bmp = BitmapFactory.decodeFile(imagePath);
		if (bmp == null) {
			SDKLog.e("bmp error...");
            // 分享失败
            SDKCallBacks.getIns().onWeixinCallback(-3);
			return false;
		}
		// 初始化WXImageObject和WXMediaMessage对象
		WXImageObject imgObj = new WXImageObject(bmp);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		// 设置缩略图

		int pictureWidth = bmp.getWidth();
		int pictureHeight = bmp.getHeight();

		// The shorter side of the thumbnail is fixed at 48 and the longer side keeps the aspect
		// ratio using integer division. A 1920x1080 picture gives 48*1920/1080 = 85, so 85x48; a
		// 720x1280 picture gives 48x85; a square picture gives 48x48.
		int thumbWidth = 48;
		int thumbHeight = 48;

		if (pictureWidth > pictureHeight) {
			thumbWidth = thumbWidth * pictureWidth / pictureHeight;
		} else if (pictureHeight > pictureWidth) {
			thumbHeight = thumbHeight * pictureHeight / pictureWidth;
		}

		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, thumbWidth,
				thumbHeight, true);

		bmp.recycle();
		msg.thumbData = WXUtil.bmpToByteArray(thumbBmp,true);

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is "img" plus the current millisecond count.
        req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene =
				(scene == 0) ? SendMessageToWX.Req.WXSceneTimeline
						: SendMessageToWX.Req.WXSceneSession;

		// 调用api接口发送数据到微信
		boolean ret = mWeChatApi.sendReq(req);
		if (ret) {
			SDKLog.i("Share OK>>>>");
		} else {
			tip("微信分享失败");
            SDKLog.i("Share failed>>>>>");
		}
		return ret;
	}

    /**
     * 帮我付个款
     *
     */
    public void helpPay (PayEventData.PayData payData) {
        // 初始化一个WXWebpageObject对象，填写分享的网页链接
        WXWebpageObject web = new WXWebpageObject();
        // Sends a fixed web page link with a fixed title and description to a chat, and drops the
        // result of sendReq.
        web.webpageUrl = "http://www.gamecenter.example";
        WXMediaMessage msg = new WXMediaMessage(web);
        msg.title = "帮我付个帐";
        msg.description = "帮我买个道具吧";
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        mWeChatApi.sendReq(req);
	}

    /**
     * Returns the type followed by the current millisecond count, for example "pay" then the
     * count, or just the count when type is null; the ternary binds the concatenation to its else
     * branch only.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    /**
     * 支付
     *
     */
    public void AppPay (PayEventData.PayData payData) {
        // Kept first because the pay response handler reads it back through getPayData. payData
        // and its payType must be non-null, since payType is dereferenced right away.
        this.payData = payData;

        String paytype = payData.payType.paytype;
        SDKLog.i ("weixinPay paytype is  " + paytype);

        //统计微信请求和失败
        //统计请求微信支付
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_request_channel_pay_start",
                getParamsBuilder(payData).append("sdk_event_type","normal"));

        // Only the "weixin" and "wxpap" pay types go on; any other type records the start event
        // and then does nothing more, with no callback.
        if ("weixin".equals(paytype) || "wxpap".equals(paytype)) {
            //判断手机是否安装了微信客户端
            if (mWeChatApi.isWXAppInstalled()) {
                try {
                    // All seven fields must be present in chargeData. A missing one throws
                    // JSONException, which is only logged: no request is sent and the pay callback
                    // is never called.
                    JSONObject json = payData.orderInfo.chargeData;

                    String appId = json.getString("appid");
                    String partnerId = json.getString("partnerid");
                    String prepayId = json.getString("prepayid");
                    String packageValue = json.getString("package");
                    String nonceStr = json.getString("noncestr");
                    String timestamp = json.getString("timestamp");
                    String sign = json.getString("sign");

                    PayReq request = new PayReq();
                    request.appId = appId;
                    request.partnerId = partnerId;
                    request.prepayId = prepayId;
                    request.packageValue = packageValue;
                    request.nonceStr = nonceStr;
                    request.timeStamp = timestamp;
                    request.sign = sign;
                    // Set just before sending, so the handler can tell this payment's reply from a
                    // stale one.
                    payTransaction = buildTransaction("pay");
                    SDKLog.i("payTransaction before send req : " + payTransaction);
                    request.extData = payTransaction;

                    // 微信支付
                    mWeChatApi.sendReq(request);
                } catch (JSONException e) {
                    SDKLog.e("WeiXinPay JSON wrong");
                }

            } else {
                tip("没有安装微信客户端");

                //统计失败
                String errMsg = "没有安装微信客户端";
                GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_request_channel_pay_fail",
                        getParamsBuilder(payData)
                                .append("sdk_channel_error_msg", errMsg)
                                .append("sdk_channel_error_code", "defualt_params")
                                    .append("sdk_event_type","abnormal"));

                String failedErrorEvent;
                // The failure event depends on the product type: a direct charge logs
                // "sdk_c_pay_fail", and any other type logs the diamond-consume failure.
                if (payData.payReq.productType.equals(PayEventData.ProductType.CHARGE_DIRECT)) {
                    failedErrorEvent = "sdk_c_pay_fail";
                }else{
                    failedErrorEvent = "sdk_c_diamond_consume_fail";

                }
                GASDKMnanger.getGASDK().track(EventType.PAY, failedErrorEvent,
                        getParamsBuilder(payData)
                                .append("sdk_error_msg", errMsg)
                                .append("sdk_error_code", String.valueOf(-1))
                                    .append("sdk_event_type","abnormal"));
                // Reports -1 with the not-installed message straight to the pay callback, because
                // no WeChat reply will follow.
                SDKCallBacks.getIns().getPayCallBack().callback(-1, errMsg);
            }
        }
    }

    /**
     * Read by the pay handler to match reply extData; it is null before any payment and after a
     * matched reply.
     */
    public String getPayTransaction() {
        return payTransaction;
    }

    /**
     * The pay handler sets this to null after a match, so a repeated reply with the same extData
     * is ignored.
     */
    public void setPayTransaction(String payTransaction) {
        this.payTransaction = payTransaction;
    }

    /**
     * May still hold an older payment when the pay handler runs, because each AppPay call
     * overwrites it.
     */
    public PayEventData.PayData getPayData(){
        return payData;
    }

    /**
     * Returns the static login request set by login; it stays from the last login call and is
     * never cleared.
     */
    public LoginEventData.Login getLoginData(){
        return loginData;
    }

    /**
     * Read by onRspOk and compared with the reply's state; a null here makes every reply look like
     * a repeat.
     */
    public synchronized String getState () {
        return state;
    }

    /**
     * Called by onRspOk right after a match, so one authorization reply is handled once at most.
     */
    public synchronized void clearState () {
        state = null;
    }

    /**
     * Reads from a private preferences file named after the package, under the key clientId +
     * "_refresh_token", for example "42_refresh_token" for client 42; it returns "" when nothing
     * is stored. It needs the activity set by onActivityCreate.
     */
    private String getRefreshToken() {
        SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getString(SDKWrapper.getInstance().getClientId() + "_refresh_token", "");
    }

    private void saveRefreshToken(String refreshToken) {
        SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SDKLog.i("save refresh token:key:" + SDKWrapper.getInstance().getClientId() + "_refresh_token");
        // apply writes in the background, but the in-memory preferences update at once, so a
        // getRefreshToken call right after already sees the new value.
        preferences.edit().putString(SDKWrapper.getInstance().getClientId() + "_refresh_token", refreshToken).apply();
    }

    /**
     * Stores an empty string instead of removing the key; getRefreshToken treats "" the same as
     * missing, so the next login shows the authorization screen.
     */
    public void clearToken() {
        SDKLog.i("--clearRefreshToken--");
        saveRefreshToken("");
    }


    /**
     * Handles a JSON command with an "action" key: "cleanToken" clears the refresh token, and
     * "isWxInstalled" answers through the callback. Any other or missing action does nothing and
     * never calls the callback; invalid JSON is only printed.
     */
    public void command(String thirdExtendInfo,SDKCallBack.Extend callback){

        try {
            SDKLog.d("command, thirdExtendInfo:"+thirdExtendInfo);

            JSONObject json = new JSONObject(thirdExtendInfo);
            String action = json.optString("action");
            if(action.equals("cleanToken")){
                clearToken();
            }else if(action.equals("isWxInstalled")){
                isWxInstalled(callback);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Answers 0 with "installed" or 1 with "not installed"; the callback must not be null.
     */
    private void isWxInstalled(SDKCallBack.Extend callback){
        boolean isInstalled = mWeChatApi.isWXAppInstalled();
        SDKLog.d("command, isInstalled:"+isInstalled);
        if(isInstalled){
            callback.callback(0, "installed");
        }else{
            callback.callback(1, "not installed");
        }
    }

    public boolean SendVideoToWeChat(String title, String desc,
                                int thumbId, String videoUrl, int type, String thumbPath) {

        // Uses the same onWeixinCallback codes as SendPicToWeChat: -3 when registration failed and
        // -2 when WeChat is missing. A missing thumbnail returns false without a callback or
        // toast.
        if (!isInit) {
            SDKLog.e("app registed failed...");
            SDKCallBacks.getIns().onWeixinCallback(-3);
            return false;
        }

        // 判断手机是否安装了微信客户端
        if (!mWeChatApi.isWXAppInstalled()) {
            SDKCallBacks.getIns().onWeixinCallback(-2);
            SDKToast.Toast("没有安装微信客户端");
            return false;
        }

        SDKLog.d("Send WX pic news, Check OK, begin to share...");
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = videoUrl;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = video ;
        msg.title = title ;
        msg.description = desc ;

        Bitmap bmp = null;
        // Same thumbnail rules as SendApp: a non-zero resource id wins over the path, and only a
        // width above 48 triggers scaling to 48x48.
        if (thumbId != 0) {
            Resources res = SDKWrapper.getInstance().getAct().getResources();
            bmp = BitmapFactory.decodeResource(res, thumbId);
        } else if (null != thumbPath && thumbPath.length() > 0) {
            bmp = BitmapFactory.decodeFile(thumbPath);
        }

        if (null == bmp) {
            SDKLog.e("微信分享用的缩略图为空，分享失败");
            return false;
        }

        if (bmp.getWidth() > 48) {
            SDKLog.d("缩略图太大，压缩一下");
            bmp = SDKBitmapScale.scaleImg(bmp, 48, 48);
        }

        msg.thumbData = WXUtil.bmpToByteArray(bmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("video");
        req.message = msg;
        // Type 0 goes to the timeline and any other value to a chat.
        req.scene =
                (type == 0) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        boolean ret = mWeChatApi.sendReq(req);
        if (ret) {
            SDKLog.d("Share OK>>>>");
        } else {
            SDKLog.d("Share failed>>>>>");
        }
        return ret;
    }

    /**
     * Asks the server directly for the user's WeChat info without opening WeChat. The listener is
     * saved first so that even the not-logged-in error from processUserNotLogin reaches it.
     */
    public void getWXAuthInfo(WeChatAuthInfoReq weChatAuthInfoReq) {

        wxAuthInfoListener = weChatAuthInfoReq.getCallBackListener();

        if(processUserNotLogin(GET_WX_INFO_DIRECT)){
            return;
        }

        Bundle serverParams = formWXAuthBundle();

        getWXAuthInfoFromServer(serverParams, GET_WX_INFO_DIRECT);
    }

    /**
     * Builds the identity part of every WeChat-info server request; the authorization path later
     * adds "wxCode" to this bundle before posting.
     */
    public Bundle formWXAuthBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("appId", SDKWrapper.getInstance().getAppId());
        bundle.putString("clientId", SDKWrapper.getInstance().getClientId());
        bundle.putString("userId", SDKWrapper.getInstance().getUid());
        bundle.putString("wxAppId", ThirdSDKManager.getString("WXAPPID"));
        return bundle;
    }

    /**
     * Posts the bundle to the server base plus GET_WX_INFO_URL. Every outcome ends in
     * onWxAuthInfoCallback with the given type, which picks the listener.
     */
    public void getWXAuthInfoFromServer(Bundle bundle, final String type) {
        String url = SDKWrapper.getInstance().getServer() + GET_WX_INFO_URL;
        ApiHelper.getInstance().post(url, bundle, true).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // A transport error becomes code 1 with an empty JSON object and the exception
                // message.
                onWxAuthInfoCallback(type, 1, new JSONObject().toString(), e.getMessage());
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                SDKLog.i("getWXAuthInfoFromServer, info:" + jsonObject.toString());

                JSONObject result = jsonObject.optJSONObject("result");
                JSONObject dataObj = null;
                // Success needs both result.code 0 and a data object; a missing result keeps code
                // at 1 and is handled as an error.
                int code = 1;
                String info = "";
                if (result != null) {
                    code = result.optInt("code");
                    info = result.optString("info");
                    dataObj = result.optJSONObject("data");
                }

                if (code == 0 && dataObj != null) {
                    onWxAuthInfoCallback(type, 0, dataObj.toString(), info);
                } else {
                    // Server codes are mapped through ErrorCodeHandler, and a mapped -1 is sent as
                    // 1, so this path never reports -1; onRespGetAuth uses -1 for a user cancel.
                    int errorCode = ErrorCodeHandler.convertServerWXAuthInfoCode(code);
                    if (errorCode == -1) {
                        onWxAuthInfoCallback(type, 1, new JSONObject().toString(), info);
                    } else {
                        onWxAuthInfoCallback(type, errorCode, new JSONObject().toString(), info);
                    }
                }
            }
        });
    }

    public void requestWXAuthorize(WXAuthorizeReq wxAuthorizeReq) {

        // Path: save the listener, refuse with 900101 if no user is logged in, mark authType,
        // refuse with 900103 if WeChat is missing, then send a SendAuth request. The reply reaches
        // onRespGetAuth, and on success onRspOk posts the code to the server with
        // GET_WX_INFO_AFTER_AUTH.
        wxAuthorizeListener = wxAuthorizeReq.getCallBackListener();

        if(processUserNotLogin(GET_WX_INFO_AFTER_AUTH)){
            return;
        }

        // Must be set before the request goes out, because onRespGetAuth checks it through
        // isGetAuthInfo to route cancel and deny results to wxAuthorizeListener.
        authType = "getAuthInfo";

        if (!mWeChatApi.isWXAppInstalled()) {
            SDKLog.e("requestWXAuthorize failed, WeChat client is not installed!");
            tip("没有安装微信客户端");
            onWxAuthInfoCallback(GET_WX_INFO_AFTER_AUTH, 900103,
                    new JSONObject().toString(), "WeChat client is not installed");
            return;
        }

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The "getAuthInfo" prefix makes onRspOk send the returned code to the server rather than
        // logging in.
        state = "getAuthInfo@" + String.valueOf(System.nanoTime());
        req.state = state;
        SDKLog.i("WeChat getAuthInfo api called result : " + mWeChatApi.sendReq(req));
    }

    /**
     * Routes a result by type to one of the two listeners. If the type is unknown or the matching
     * listener is null, the result is only logged.
     */
    public void onWxAuthInfoCallback(String type, int code, String result, String info) {
        if (type.equals(GET_WX_INFO_DIRECT) && wxAuthInfoListener != null) {
            wxAuthInfoListener.onWxAuthInfoCallback(code, result, info);
            return;
        }
        if (type.equals(GET_WX_INFO_AFTER_AUTH) && wxAuthorizeListener != null) {
            wxAuthorizeListener.onWXAuthorizeCallback(code, result, info);
            return;
        }
        SDKLog.i("type: " + type);
    }

    /**
     * when user not login firstly, should handle error.
     * */
    private Boolean processUserNotLogin(String callBackType) {
        // A user counts as not logged in when the uid is empty or "0". The error is sent with code
        // 900101 and an empty JSON object, and true tells the caller to stop.
        if (TextUtils.isEmpty(SDKWrapper.getInstance().getUid()) ||
                SDKWrapper.getInstance().getUid().equals("0")) {
            onWxAuthInfoCallback(callBackType, 900101, new JSONObject().toString(), "user not login");
            return true;
        }
        return false;
    }

    /**
     * Registers two handlers: one sees only pay replies, and the other handles authorization,
     * mini-program launch, share replies and messages WeChat sends to the app.
     */
    private void registerWxCallback() {
        WxEntryManager.getInstance().registerPayListener(new ProxyIWXAPIEventHandler() {
            public void onResp(Activity activity, BaseResp resp) {
                Log.d("CWeiXin", "onResp errCode=" + resp.errCode);
                SDKLog.d("onPayFinish, errCode" + resp.errCode);

                //微信支付回调
                if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                    PayResp payResponse = (PayResp) resp;
                    SDKLog.i("payTransaction after resp : " + payResponse.extData);
                    // TextUtils.equals is null-safe; once payTransaction has been cleared, any
                    // later reply, even with the same extData, fails this match and is dropped.
                    if (!TextUtils.equals(payResponse.extData, CWeiXin.getInstance().getPayTransaction())) {
                        SDKLog.i("transaction error : " + payResponse.extData);
                        return;
                    }
                    // Cleared before any processing so a duplicate delivery of the same reply
                    // stops at the check above.
                    CWeiXin.getInstance().setPayTransaction(null);
                    PayEventData.PayData payData = CWeiXin.getInstance().getPayData();
                    if (payData != null) {
                        String order = payData.orderInfo.platformOrderId;
                        String chargeType = payData.orderInfo.chargeType;
                        // ERR_OK records success and asks the server for the order status instead
                        // of trusting the client result. ERR_COMM and ERR_USER_CANCEL record a
                        // failure and cancel the order, with flag 0 or 1 and different toasts. Any
                        // other code records a "lost_callback" failure only, with no cancel and no
                        // toast.
                        switch (resp.errCode) {
                            case BaseResp.ErrCode.ERR_OK: {
                                //统计支付成功
                                GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_request_channel_pay_succ",
                                        CWeiXin.getInstance().getParamsBuilder(payData)
                                                .append("sdk_event_type","normal"));
                                // QueryOrder receives the stored pay data; what the pay callback
                                // finally reports comes from that query, not from this switch.
                                new QueryOrder().queryOrderStatus(CWeiXin.getInstance().getPayData());

                                break;
                            }
                            case BaseResp.ErrCode.ERR_COMM: {
                                //统计支付失败
                                GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_request_channel_pay_fail",
                                        CWeiXin.getInstance().getParamsBuilder(payData)
                                                .append("sdk_channel_error_code", String.valueOf(resp.errCode))
                                                .append("sdk_channel_error_msg", resp.errStr)
                                                    .append("sdk_event_type","abnormal"));

                                ActionRecord.cancelOrder(order, chargeType
                                        , "交易状态码:" + resp.errCode, 0, CWeiXin.getInstance().getPayData());
                                SDKToast.Toast("订单处理中，请稍后....");
                                break;
                            }
                            case BaseResp.ErrCode.ERR_USER_CANCEL: {
                                //统计支付失败
                                GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_request_channel_pay_fail",
                                        CWeiXin.getInstance().getParamsBuilder(payData)
                                                .append("sdk_channel_error_code", String.valueOf(resp.errCode))
                                                .append("sdk_channel_error_msg", resp.errStr)
                                                    .append("sdk_event_type","abnormal"));

                                ActionRecord.cancelOrder(order, chargeType
                                        , "交易状态码:" + resp.errCode, 1, CWeiXin.getInstance().getPayData());
                                SDKToast.Toast("订单取消");
                                break;
                            }
                            default: {
                                //统计支付失败
                                GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_request_channel_pay_fail",
                                        CWeiXin.getInstance().getParamsBuilder(payData)
                                                .append("sdk_channel_error_code", String.valueOf(resp.errCode))
                                                .append("sdk_channel_error_msg", resp.errStr)
                                                .append("sdk_event_tips", "lost_callback")
                                                .append("sdk_event_type","abnormal"));
                                break;
                            }
                        }
                    } else {
                        SDKLog.e("weixin pay code : [" + resp.errCode + "]\t\tand payData == null");
                    }
                } else {
                    SDKLog.i("weixin command : [" + ConstantsAPI.COMMAND_PAY_BY_WX + "]");
                }
            }

            // Requests from WeChat are ignored by the pay handler; the base handler below takes
            // them.
            public void onReq(Activity activity, BaseReq baseReq) {
            }
        });

        // 响应基础的分享，登录，启动程序
        WxEntryManager.getInstance().registerBaseListener(new ProxyIWXAPIEventHandler() {
            public void onReq(Activity activity, BaseReq baseReq) {
                // Only the show-message request is handled; it opens the app's entry activity with
                // WeChat's extra info.
                if (baseReq.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
                    goToShowMsg(activity, (ShowMessageFromWX.Req) baseReq);
                }
            }

            public void onResp(Activity activity, BaseResp baseResp) {
                // Authorization replies go to onRespGetAuth and mini-program launch replies are
                // only logged. Every other type is treated as a share reply, so any other reply
                // type also reaches onWeixinCallback.
                if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {//授权
                    SDKLog.i("授权！！");
                    onRespGetAuth(baseResp);
                } else if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {//打开微信小程序
                    SDKLog.i("打开微信小程序 回调");

                    WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) baseResp;

                    SDKLog.i("extraData" + launchMiniProgramResp.extMsg);
                } else {//分享回调
                    onRespShare(baseResp);
                }
            }
        });
    }

    /**
     * Shows a toast for the result and then forwards WeChat's raw errCode to onWeixinCallback, so
     * listeners get 0 on success and WeChat's negative codes otherwise. ERR_SENT_FAILED and
     * unknown codes show the same text.
     */
    public void onRespShare(BaseResp resp) {
        //分享或者其他
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                SDKToast.Toast("微信分享成功");
                SDKLog.i("微信分享成功");
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                SDKToast.Toast("微信分享发送返回");
                SDKLog.i("微信分享发送返回");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED://被拒绝
                SDKToast.Toast("微信分享发送被拒绝");
                SDKLog.i("微信分享发送被拒绝");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                SDKToast.Toast("微信分享取消");
                SDKLog.i("微信分享取消");
                break;
            default:
                SDKToast.Toast("微信分享发送返回");
                SDKLog.i("微信分享发送返回");
                break;
        }
        SDKCallBacks.getIns().onWeixinCallback(resp.errCode);
    }
    /**
     * 授权处理
     *
     * @param resp
     */
    public void onRespGetAuth(BaseResp resp) {
        // Runs in three stages: record a success or failure event, send error results to the
        // user-info or authorization listener, and for the login flow report cancel or failure to
        // LoginManager. Success data is passed on to onRspOk.
        SDKLog.i("onRespGetAuth errCode=" + resp.errCode);
        // This local copy shadows the static field; it holds the last login request even when the
        // reply belongs to another flow.
        LoginEventData.Login loginData = CWeiXin.getInstance().getLoginData();
        String trackId = "";
        if(loginData!=null && loginData.extras!=null && !TextUtils.isEmpty(loginData.extras.get("sdk_login_track_id"))){
            trackId = loginData.extras.get("sdk_login_track_id");
        }
        String interface_type = "";
        if(loginData!=null && loginData.extras!=null && loginData.extras.containsKey("sdk_interface_type")){
            interface_type = loginData.extras.get("sdk_interface_type");
        }

        //请求sns统计
        String sdkName = (loginData != null && !TextUtils.isEmpty(loginData.sdkName)) ? loginData.sdkName : WeiXinPaySDK.sdkName;
        // Events are tagged "login_for_snsinfo" when isGetUserInfo holds; otherwise, including the
        // authorization flow, they carry the login tags.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            ParamsBuilder paramsBuilder = GAUtil.appendInternalChannelName(loginData,SDKParamsBuilder.newInstance())
                    .append("sdk_event_type","abnormal");
            if(isGetUserInfo()){
                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_channel_fail",
                        paramsBuilder
                                .append("sdk_channel_error_msg", resp.errStr)
                                .append("sdk_channel_error_code", String.valueOf(resp.errCode))
                                .append("sdk_event_tips", "login_for_snsinfo")
                                .append("sdk_login_channel_type", WeiXinPaySDK.sdkName));
            }else{
                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_channel_fail",
                        GAUtil.appendInternalChannelName(loginData,SDKParamsBuilder.newInstance())
                                .append("sdk_channel_error_msg", resp.errStr)
                                .append("sdk_channel_error_code", String.valueOf(resp.errCode))
                                .append("sdk_event_tips","login_for_login,formal_login")
                                .append("sdk_login_channel_type", sdkName)
                                .append("sdk_interface_type", interface_type)
                                .append("sdk_login_track_id", trackId));

            }
        } else {
            ParamsBuilder paramsBuilder = GAUtil.appendInternalChannelName(loginData,SDKParamsBuilder.newInstance())
                    .append("sdk_event_type","normal");
            // For the login flow the success event also carries the track id, channel name and
            // interface type read above.
            if(!isGetUserInfo()) {
                paramsBuilder.append("sdk_login_track_id", trackId)
                        .append("sdk_login_channel_type", sdkName)
                        .append("sdk_interface_type", interface_type)
                        .append("sdk_event_tips", "login_for_login,formal_login");
            }
            else {
                paramsBuilder.append("sdk_event_tips", "login_for_snsinfo")
                        .append("sdk_login_channel_type", WeiXinPaySDK.sdkName);
            }
            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_channel_succ",
                    paramsBuilder);
        }

        // For a user-info reply, cancel, deny and other errors all send code 1 to the user's
        // callback, each with its own message. For an authorization reply, cancel sends -1 and
        // deny or any other error sends 1. Success for every flow continues in onRspOk.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                onRspOk(resp);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if(isGetUserInfo()){
                    SDKLog.i("getSnsUserInfo cancel");
                    getUserInfoCallback("用户取消");
                }else if(isGetAuthInfo()){
                    SDKLog.i("getAuthInfo cancel by user");
                    CWeiXin.getInstance().onWxAuthInfoCallback(GET_WX_INFO_AFTER_AUTH, -1, new JSONObject().toString() ,"cancel by user");
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if(isGetUserInfo()){
                    SDKLog.i("getSnsUserInfo failed failed");
                    getUserInfoCallback("授权失败");
                }else if(isGetAuthInfo()){
                    SDKLog.i("getAuthInfo failed, user denied");
                    CWeiXin.getInstance().onWxAuthInfoCallback(GET_WX_INFO_AFTER_AUTH, 1, new JSONObject().toString() ,"user denied");
                }
                break;
            default:
                if (isGetUserInfo()) {
                    SDKLog.i("getSnsUserInfo failed unknown");
                    getUserInfoCallback("授权失败");
                }else if(isGetAuthInfo()){
                    SDKLog.i("getAuthInfo failed");
                    CWeiXin.getInstance().onWxAuthInfoCallback(GET_WX_INFO_AFTER_AUTH, 1, new JSONObject().toString() ,"fail");
                }
                break;

        }

        // What is neither user-info nor authorization is treated as login, including authType
        // "getSnsUserInfo" with a null mUserinfo. Cancel reports code 5 and any other error code
        // 2; success is finished by the snsLogin call in onRspOk.
        if(!isGetUserInfo() && !isGetAuthInfo()){
            if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
                //取消登陆
                LoginManager.getInstance().loginFailed(5, " 取消登陆", loginData);
            }else{
                if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
                    //登陆失败
                    LoginManager.getInstance().loginFailed(2, " 登陆失败", loginData);
                }
            }
        }
    }

    /**
     * Always reports code 1 with the given message to the callback of the user-info request stored
     * in mUserinfo.
     */
    private void getUserInfoCallback(String msg) {
        GameUtilModel.USERINFO userinfo = CWeiXin.getInstance().mUserinfo;
        SDKLog.i("getUserInfoCallback ========:" + userinfo.callback);
        userinfo.callback.callback(1, msg);
    }

    private boolean isGetUserInfo() {
        // Both conditions are needed; a user-info authType without stored user info falls through
        // to the login handling.
        return "getSnsUserInfo".equals(CWeiXin.getInstance().authType) && CWeiXin.getInstance().mUserinfo != null;
    }

    private boolean isGetAuthInfo() {
        // Depends only on authType, which requestWXAuthorize sets before sending.
        return "getAuthInfo".equals(CWeiXin.getInstance().authType);
    }

    /**
     * Rebuilds the reply as a SendAuth.Resp through a Bundle round trip to read its code and
     * state. It acts only when the state matches the stored nonce, then clears the nonce and picks
     * the branch by the state's prefix rather than by authType, so a flow started later cannot
     * redirect this reply.
     */
    private void onRspOk(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        SendAuth.Resp authResp = new SendAuth.Resp(bundle);
        SDKLog.i("类型是：" + authResp.getType());
        if (authResp.state.equals(CWeiXin.getInstance().getState())) {
            CWeiXin.getInstance().clearState();
            if (authResp.state.startsWith("getSnsUserInfo")) {
                Bundle loginParams = new Bundle();
                loginParams.putString("weixin_code", authResp.code);
                loginParams.putString("weixin_appId", SDKWrapper.getInstance().getStringData("WXAPPID"));
                // Logs in with type "wx.v2:" plus the code, without a login request. On success it
                // saves the new refresh token and publishes the user info; a null mUserinfo is
                // replaced by a fresh object.
                SDKSnsLogin.getIns().snsLogin("wx.v2:" + authResp.code, "", loginParams, new SDKCallBack.Sns() {
                    @Override
                    public int callback(int code, String msg) {
                        if (0 == code) {
                            try {
                                JSONObject data = new JSONObject(msg);
                                JSONObject result = data.optJSONObject("result");
                                String refreshToken = result.optString("refreshToken");
                                //update refresh token
                                saveRefreshToken(refreshToken);
                                GameUtilModel.USERINFO userinfo = CWeiXin.getInstance().mUserinfo;
                                if (userinfo == null) {
                                    userinfo = new GameUtilModel.USERINFO();
                                }
                                userinfo.platform = "weixin";
                                userinfo.name = result.optString("snsName");
                                // Escaped slashes are unescaped and ".jpg" appended, so "a\/b"
                                // becomes "a/b.jpg". A missing sex is read by optInt as 0 and
                                // stored as "0".
                                userinfo.headurl = result.optString("snsPic").replace("\\/", "/") + ".jpg";
                                userinfo.sex = String.valueOf(result.optInt("sex"));
                                SDKLog.i("---name--" + userinfo.name + userinfo.headurl + userinfo.sex);
                                EventBus.publish("NET_SET_USERINFO", userinfo);
                            } catch (JSONException e) {
                                SDKLog.e(e.getMessage(), e);
                            }
                        }
                        // Returns 17 whatever the result, while the login branch below returns 18;
                        // SDKSnsLogin gives these values their meaning.
                        return 17;
                    }
                });
            } else if (authResp.state.startsWith("getAuthInfo")) {
                // The authorization code goes to the server as "wxCode", and the server's answer
                // reaches wxAuthorizeListener through GET_WX_INFO_AFTER_AUTH.
                Bundle authBundle = CWeiXin.getInstance().formWXAuthBundle();
                authBundle.putString("wxCode", authResp.code);
                CWeiXin.getInstance().getWXAuthInfoFromServer(authBundle, GET_WX_INFO_AFTER_AUTH);
            } else {
                // The remaining prefix, "authLogin", finishes a login. It passes the stored login
                // request so SDKSnsLogin can complete that login, and a successful reply rotates
                // the saved refresh token.
                Bundle loginParams = new Bundle();
                loginParams.putString("weixin_code", authResp.code);
                loginParams.putString("weixin_appId", SDKWrapper.getInstance().getStringData("WXAPPID"));
                SDKSnsLogin.getIns().snsLogin("wx.v2:" + authResp.code, "", loginParams, new SDKCallBack.Sns() {
                    @Override
                    public int callback(int code, String msg) {
                        if (0 == code) {
                            try {
                                JSONObject data = new JSONObject(msg);
                                JSONObject result = data.optJSONObject("result");
                                String refreshToken = result.optString("refreshToken");
                                //update refresh token
                                saveRefreshToken(refreshToken);
                            } catch (JSONException e) {
                                SDKLog.e(e.getMessage(), e);
                            }
                        }
                        return 18;
                    }
                },CWeiXin.getInstance().getLoginData());
            }

        } else {
            // Reached when the state does not match, including a second delivery after clearState
            // or a reply for an older request.
            SDKLog.e("微信登录重复回调!");
        }
    }

    /**
     * Opens the app's entry activity, by its fixed class name in this package, and passes WeChat's
     * extInfo under the "app-parameter" extra. The message's media object must be a
     * WXAppExtendObject.
     */
    private void goToShowMsg(Activity act, ShowMessageFromWX.Req showReq) {
        WXAppExtendObject appExtendObject = (WXAppExtendObject) showReq.message.mediaObject;
        SDKLog.i("extraData============" + appExtendObject.extInfo);
        String extInfo = appExtendObject.extInfo;
        Intent intent = new Intent();
        ComponentName cn = new ComponentName(act.getPackageName(),
                "com.alritra.main.EnterActivity");
        intent.putExtra("app-parameter", extInfo);
        intent.setComponent(cn);
        act.startActivity(intent);
    }

    /**
     * Builds the common fields for pay analytics events. A null payData yields only the pay type.
     * Missing order or product info is filled with the WeChat SDK name or an empty string, and the
     * track id and interface type come from payReq.extra only when present.
     */
    public ParamsBuilder getParamsBuilder(PayEventData.PayData payData) {
        if (payData == null) {
            return SDKParamsBuilder.newInstance()
                    .append("sdk_pay_type", WeiXinPaySDK.sdkName);
        }
        PayEventData.PayReq payReq = payData.payReq;
        ProductInfo productInfo = payData.productInfo;
        OrderInfo orderInfo = payData.orderInfo;
        String interface_type = "";
        if(payReq!=null && payReq.extra!=null && payReq.extra.containsKey("sdk_interface_type")){
            interface_type = payReq.extra.get("sdk_interface_type");
        }


        String order_track_id = "";
        // Unlike the interface type above, the track id also needs a non-null value, so a key
        // mapped to null leaves it as "".
        if(payReq!=null && payReq.extra!=null && payReq.extra.containsKey("sdk_order_track_id") && payReq.extra.get("sdk_order_track_id")!=null){
            order_track_id = payReq.extra.get("sdk_order_track_id");
        }
        return SDKParamsBuilder.newInstance()
                .append("sdk_pay_type", orderInfo != null ? orderInfo.chargeType : WeiXinPaySDK.sdkName)
                .append("sdk_order_id", orderInfo != null ? orderInfo.platformOrderId : "")
                .append("sdk_product_id", productInfo != null ? productInfo.prodId : "")
                .append("sdk_product_count", String.valueOf(productInfo != null ? productInfo.prodCount : ""))
                .append("sdk_product_price", productInfo != null ? productInfo.prodPrice : "")
                .append("sdk_game_order_id", productInfo != null ? productInfo.appInfo : "")
                .append("sdk_order_track_id", order_track_id)
                .append("sdk_interface_type", interface_type)
                ;
    }
}
