/*
 * Connects the CWeiXin singleton to the SDK's pay, login, extend, destroy and bind registries and
 * to WeChat share events. onApplicationCreate has to run before the other methods, because it
 * fetches the singleton they call. onActivityCreate then subscribes the share and mini-program
 * handlers and passes the activity on. Payment goes from the server's order reply in onOrderBack
 * to CWeiXin.AppPay. A failed reply is tracked, may show a dialog and may reach the pay callback.
 * Login, switching, commands and auth requests are passed straight to CWeiXin.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;

import com.barton.log.ebarton.EventType;
import com.alritra.gamecenter.android.third.CWeiXin;
import com.alritra.gamecenter.android.thirdSDK.manager.DestroySDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.ExtendSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LoginSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.PaySDKs;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.event.data.WeixinShareData;
import com.alritra.gamesdk.gameutil.model.GameUtilModel;
import com.alritra.gamesdk.gameutil.request.WXAuthorizeReq;
import com.alritra.gamesdk.gameutil.request.WeChatAuthInfoReq;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.pay.model.response.OrderInfoResult4WX;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeiXinPaySDK extends SDKPayImpl implements SDKBindAble, SDKExtend, SDKDestroy, SDKExtend.RequestWXAuthInfo {

    public static String sdkName = "weixin";
    private CWeiXin cWeiXin;

    @Override
    protected HashMap<String, String> getExtraParamsMap() {
        // Adds the WXAPPID setting, under the key "wxappId", to the parent's extra order
        // parameters.
        HashMap<String, String> map = super.getExtraParamsMap();
        String wxAppId = getString("WXAPPID");
        map.put("wxappId", wxAppId);
        return map;
    }

    @Override
    protected void onOrderBack(final PayEventData.PayData payData) {
        // payData.obj must hold the order reply as a String for this cast. Code 0 with orderInfo
        // present is the only success case.
        OrderInfoResult4WX result = new OrderInfoResult4WX().parse((String) payData.obj);
        if (result.getCode() == 0 && result.orderInfo != null) {
            payData.orderInfo = result.orderInfo;
            // Pays only when the SDK registered for this pay type is this instance; otherwise the
            // order info is just stored on payData.
            if (PaySDKs.get().getSDK(payData.payType.paytype).equals(this)) {
                pay(payData);
            }
        } else {
            // The failure is tracked only when a pay request exists. The event name depends on
            // whether the product is a direct charge or a diamond consumption.
            if (payData.payReq != null && payData.payReq.pay != null) {
                GASDKMnanger.getGASDK().track(EventType.PAY,
                        payData.payReq.productType.equals(PayEventData.ProductType.CHARGE_DIRECT) ?
                                "sdk_c_pay_fail" : "sdk_c_diamond_consume_fail",
                        CWeiXin.getInstance().getParamsBuilder(payData)
                                .append("sdk_error_msg", result.getInfo())
                                .append("sdk_error_code", String.valueOf(getClientOrderErrorCode(result.getCode())))
                                .append("sdk_event_type", "abnormal")
                                .append("sdk_event_tips", "lost_but_toast"));
            }

            // Codes for which isChargeRiskCode is true skip the dialog, but the callback step
            // below still runs for them.
            if (!isChargeRiskCode(result.getCode()))
                DialogFactory.createOneButtonDialog(result.getInfo(), null);

            // Only the new pay interface gets a callback, with the code mapped by
            // getClientOrderErrorCode and the server's info text.
            if (isNewPayInterface(payData)) {
                SDKCallBacks.getIns().getPayCallBack().callback(getClientOrderErrorCode(result.getCode()), result.getInfo());
            }
        }
    }

    @Override
    public void onActivityCreate(Activity act) {
        // Each handler checks cWeiXin for null before forwarding the event data to the matching
        // share or launch call.
        EventBus.subscribe("WEIXIN_SHARE_URL", new EventHandler<WeixinShareData.UrlData>() {
            @Override
            public void call(WeixinShareData.UrlData data) {
                if (cWeiXin != null)
                    cWeiXin.SendApp(data.title, data.des, data.picRes, data.url, data.type, data.picResPath);
            }
        });

        EventBus.subscribe("WEIXIN_SHARE_PICTURE", new EventHandler<WeixinShareData.PicData>() {
            @Override
            public void call(WeixinShareData.PicData data) {
                if (cWeiXin != null)
                    cWeiXin.SendPicToWeChat(data.path, data.type);
            }
        });

        EventBus.subscribe("NET_SET_USERINFO_WEIXIN", new EventHandler<GameUtilModel.USERINFO>() {
            @Override
            public void call(GameUtilModel.USERINFO userinfoEvent) {
                if (cWeiXin != null)
                    cWeiXin.getSnsUserInfo(userinfoEvent);
            }
        });

        EventBus.subscribe("WEIXIN_SHARE_MINI", new EventHandler<WeixinShareData.MiniData>() {
            @Override
            public void call(WeixinShareData.MiniData data) {
                if (cWeiXin != null)
                    cWeiXin.ShareWXMiniProgram(data.url, data.miniProgramType, data.appId, data.miniPath, data.title, data.des, data.picResPath);
            }
        });

        EventBus.subscribe("WEIXIN_LAUNCH_MINI", new EventHandler<WeixinShareData.MiniData>() {
            @Override
            public void call(WeixinShareData.MiniData data) {
                if (cWeiXin != null)
                    cWeiXin.LaunchMiniProgram(data.appId, data.miniPath, data.miniProgramType);
            }
        });
        EventBus.subscribe("WEIXIN_SHARE_VIDEO", new EventHandler<WeixinShareData.UrlData>() {
            @Override
            public void call(WeixinShareData.UrlData data) {
                if (cWeiXin != null)
                    cWeiXin.SendVideoToWeChat(data.title, data.des, data.picRes, data.url, data.type, data.picResPath);
            }
        });

        // cWeiXin is used here without a null check, so onApplicationCreate must already have run.
        cWeiXin.onActivityCreate(act);
    }

    @Override
    public void onActivityDestroy(Activity activity) {}

    @Override
    public void login(LoginEventData.Login extras) {
        cWeiXin.login(extras);
    }

    @Override
    public void switchLogin(LoginEventData.Login extras) {
        // The cached token is cleared before deciding. WeChat login is repeated only when the
        // forced login SDK is "weixin" or "weixinPay", compared case-insensitively. Any other
        // value switches to the alritra login.
        cWeiXin.clearToken();

        if(sdkName.equalsIgnoreCase(SDKWrapper.getInstance().getForceLoginSDKName())
                || "weixinPay".equalsIgnoreCase(SDKWrapper.getInstance().getForceLoginSDKName())  ) {
            login(extras);
        } else {
            LoginManager.getInstance().switchAlritra();
        }
    }

    @Override
    public void pay(PayEventData.PayData data) {
        cWeiXin.AppPay(data);
    }

    @Override
    public void onApplicationCreate(Application application) {
        // The singleton is fetched before registering, so any registry lookup after this finds
        // cWeiXin set.
        cWeiXin = CWeiXin.getInstance();

        // Registered for pay as "weixin", for login as "weixin" and "weixinPay", for extend as
        // "weixinPay" only, and for destroy under both names.
        PaySDKs.get().regist(sdkName, this);
        
        LoginSDKs.get().regist(sdkName, this);
        LoginSDKs.get().regist("weixinPay", this);
        ExtendSDKs.get().regist("weixinPay", this);
        DestroySDKs.get().regist("weixinPay", this);
        DestroySDKs.get().regist("weixin", this);
    }

    @Override
    public void command(LoginEventData.Login login) {
        cWeiXin.command(login.thirdExtendInfo, login.extend);
    }
    
    @Override
    public void exit(LoginEventData.Login... extras) {
        // Exit only clears the cached token; it closes nothing else.
        cWeiXin.clearToken();
    }

    @Override
    public void getWXAuthInfo(WeChatAuthInfoReq weChatAuthInfoReq){
        cWeiXin.getWXAuthInfo(weChatAuthInfoReq);
    }

    @Override
    public void requestWXAuthorize(WXAuthorizeReq wxAuthorizeReq) {
        cWeiXin.requestWXAuthorize(wxAuthorizeReq);
    }

    @Override
    public List<String> getBindType() {
        // Returns a new list holding the single bind type "weixin".
        List<String> bindTypes = new ArrayList<>();
        bindTypes.add("weixin");
        return bindTypes;
    }
}
