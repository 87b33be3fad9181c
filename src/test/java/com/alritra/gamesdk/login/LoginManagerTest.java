/*
 * Tests the core login rules through LoginManager, SDKAPI and SDKSnsLogin against the test server
 * that CoreTestSupport provides. Results are collected in Answer objects: one is handed to the
 * login call, and listen registers another as a global login listener, so a test can compare what
 * the caller heard with what every listener heard. LoginManager is a shared instance, so most
 * tests first open a pending login with loginByType("quickLogin", ...) and then drive a result
 * into it from another path. Asynchronous steps are waited on with await before anything is
 * asserted.
 */
package com.alritra.gamesdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.alritra.gamesdk.CoreTestSupport;
import com.alritra.gamesdk.android.SDKSnsLogin;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.api.SampleSns;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.data.LoginEventData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The login rules of the core: result codes, nested requests, network failures, sns 17/18 and the
 * SDKDirectlyLogin diversion.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest extends CoreTestSupport {

    /**
     * Registers a fresh Answer on SDKCallBacks as a global login listener, so it hears the results
     * of logins it did not start.
     */
    private Answer listen() {
        Answer listener = new Answer();
        SDKCallBacks.getIns().addLoginListener(listener);
        return listener;
    }

    /** The pending login hears the code itself; listeners hear -1 for a cancel (5), else 1. */
    @Test
    public void failureCodes() {
        Answer listener = listen();
        Answer pending = new Answer();
        // An unknown type fails at once, so the caller and the listener have both heard 1 before
        // any await.
        LoginManager.getInstance().loginByType("noSuchType", pending);
        assertEquals(1, pending.code());
        assertEquals(1, listener.code());

        Answer cancelled = new Answer();
        // quickLogin stays pending, so it is the loginFailed call below that answers it.
        LoginManager.getInstance().loginByType("quickLogin", cancelled);
        LoginManager.getInstance().loginFailed(5, "cancel", new LoginEventData.Login());
        assertEquals(5, cancelled.code());
        assertEquals(-1, listener.code());
        // Answered once: a later result has no pending login to reach.
        LoginManager.getInstance().loginFailed(2, "fail", null);
        assertEquals(1, cancelled.codes.size());
    }

    /** A request made while a login is pending: a failure reaches it alone, a success both. */
    @Test
    public void nestedRequests() throws Exception {
        Answer pending = new Answer();
        LoginManager.getInstance().loginByType("quickLogin", pending);

        Answer wrongCode = new Answer();
        // A wrong verify code is answered to its own callback with 1002 while the quickLogin stays
        // pending.
        SDKAPI.getIns().loginByVerifyCode("13800000001", "000000x", wrongCode);
        await(wrongCode);
        assertEquals(1002, wrongCode.code());
        assertTrue(pending.codes.isEmpty());

        Answer guest = new Answer();
        // The guest success reaches its own callback and also completes the pending login, so both
        // carry the same message.
        SDKAPI.getIns().loginByType("tyGuest", guest);
        await(guest);
        assertEquals(0, guest.code());
        assertEquals(guest.msg(), pending.msg());
    }

    /** loginByToken's flag: true answers only the callback, false also completes the login. */
    @Test
    public void tokenLoginAndNetworkFailure() throws Exception {
        Answer guest = new Answer();
        SDKAPI.getIns().loginByType("tyGuest", guest);
        await(guest);
        // The guest's token is reused below for every token check.
        String token = SDKWrapper.getInstance().getToken();

        Answer pending = new Answer();
        LoginManager.getInstance().loginByType("quickLogin", pending);
        Answer checked = new Answer();
        // A valid token answers 0 to checked only, and the quickLogin stays pending.
        LoginManager.getInstance().loginByToken(token, checked, null, true);
        await(checked);
        assertEquals(0, checked.code());
        assertTrue(pending.codes.isEmpty());
        Answer rejected = new Answer();
        // An unknown token is rejected with 1003.
        LoginManager.getInstance().loginByToken("tk-unknown", rejected, null, true);
        await(rejected);
        assertEquals(1003, rejected.code());

        // Going through SDKAPI with the same token completes the login and answers pending with 0.
        SDKAPI.getIns().loginByToken(token, pending);
        await(pending);
        assertEquals(0, pending.code());

        // Once updateServer has redirected requests, the token check answers with the
        // ty_sdk_net_error_3 text as its message.
        SDKAPI.getIns().updateServer("http://127.0.0.1:9/");
        Answer offline = new Answer();
        LoginManager.getInstance().loginByToken(token, offline, null, true);
        await(offline);
        assertEquals(activity.getString(com.zenbevio.csharp.R.string.ty_sdk_net_error_3), offline.msg());
    }

    /** sns callbacks: 18 lets the SDK finish (success or failure), 17 leaves the login open. */
    @Test
    public void snsLogin17And18() throws Exception {
        Answer pending = new Answer();
        LoginManager.getInstance().loginByType("quickLogin", pending);
        final Answer sns = new Answer();
        // The sns callback returns 17, so sns hears 0 but pending gets nothing.
        SDKCallBack.Sns handled = new SDKCallBack.Sns() {
            @Override
            public int callback(int code, String msg) {
                sns.callback(code, msg);
                return 17;
            }
        };
        SDKSnsLogin.getIns().snsLogin("yidunlogin.cn.app:yd-13900000002", "ac", new Bundle(), handled);
        await(sns);
        assertEquals(0, sns.code());
        assertTrue(pending.codes.isEmpty());

        // With SampleSns as the callback the SDK finishes the login, so pending hears the result.
        // The same id logs in both times, so the uid SDKWrapper reports and the uid sns heard in
        // the first round are the same.
        SDKSnsLogin.getIns().snsLogin("yidunlogin.cn.app:yd-13900000002", "ac", new Bundle(),
                new SampleSns());
        await(pending);
        String uid = new JSONObject(pending.msg()).getJSONObject("result").getString("uid");
        assertEquals(uid, SDKWrapper.getInstance().getUid());
        assertEquals(new JSONObject(sns.msg()).getJSONObject("result").getString("uid"), uid);

        Answer refused = new Answer();
        LoginManager.getInstance().loginByType("quickLogin", refused);
        // A refresh with an unknown value fails, and the pending quickLogin is answered with 1005.
        SDKSnsLogin.getIns().snsLogin("wx.refresh:unknown", "", new Bundle(), new SampleSns());
        await(refused);
        assertEquals(1005, refused.code());
    }

    /** An SDKDirectlyLogin gets the sns id (no server login) and, through THIRD_LOGIN, a guest token. */
    @Test
    public void directLoginDiversion() throws Exception {
        // got[0] holds the sns id or "fail <code>"; got[1] holds the app id taken from the
        // weixin_appId extra.
        final String[] got = new String[2];
        LoginEventData.SDKDirectlyLogin direct = new LoginEventData.SDKDirectlyLogin(new LoginEventData.Login()) {
            @Override
            public void onGetSnsIdFail(int code, String msg) {
                got[0] = "fail " + code;
            }

            @Override
            public void onGetSnsIdSuc(String snsId, String wxAppId, Bundle extras, SDKCallBack.Sns sns) {
                got[0] = snsId;
                got[1] = wxAppId;
            }
        };
        // The current uid is kept to show that the guest token below does not replace the
        // logged-in user.
        String uid = SDKWrapper.getInstance().getUid();
        Bundle params = new Bundle();
        params.putString("weixin_appId", "wx-app");
        // Passing direct diverts the login: onGetSnsIdSuc has run by the time the asserts below
        // check it, with no await in between.
        SDKSnsLogin.getIns().snsLogin("wx.v2:direct", "", params, new SampleSns(), direct);
        assertEquals("wx.v2:direct", got[0]);
        assertEquals("wx-app", got[1]);

        // loginFailed with the direct login as its event routes the failure to onGetSnsIdFail.
        LoginManager.getInstance().loginFailed(5, "cancel", direct);
        assertEquals("fail 5", got[0]);

        // With GUEST as the proxy name, the THIRD_LOGIN event fills direct.token.
        direct.setProxySdkName(LoginManager.GUEST);
        EventBus.publish("THIRD_LOGIN", direct);
        // Polls up to 1000 times, 10 ms apart, idling the main looper, because the token comes
        // back from a network request.
        for (int i = 0; i < 1000 && direct.token == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The test server must know the token as belonging to an account.
        assertNotNull(server.accounts.uidForToken(direct.token));
        // The guest token only reaches the direct login; nobody is logged in by it.
        assertEquals(uid, SDKWrapper.getInstance().getUid());
    }
}
