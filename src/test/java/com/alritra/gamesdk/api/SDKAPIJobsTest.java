/*
 * Runs the game-facing jobs through TyPlatform against the GameServer that CoreTestSupport starts:
 * logins and logout, WeChat bind checks, device ids, server URL changes, the info screens and the
 * exit prompt. Each test calls in and awaits an Answer while HTTP replies come back on io threads,
 * then checks the code and message along with what SDKWrapper now holds. Within a test, several
 * steps rely on the login state the step before left behind.
 */
package com.alritra.gamesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.alritra.gamecenter.android.third.CWeiXin;
import com.alritra.gamesdk.CoreTestSupport;
import com.alritra.gamesdk.login.model.SnsInfo;
import com.alritra.main.wxapi.WxEntryManager;
import com.alritra.sdk.sdk_inter_layer.TyPlatform;
import com.alritra.sdk.sdk_inter_layer.interfaces.BindCallback;
import com.alritra.sdk.sdk_inter_layer.interfaces.CheckChannelAccountCallback;
import com.alritra.sdk.sdk_inter_layer.interfaces.DeviceInfoCallback;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * The facade jobs the core serves, each run through TyPlatform against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SDKAPIJobsTest extends CoreTestSupport {

    /**
     * Same parsing as GameCenterTestSupport.uid; this class extends CoreTestSupport instead.
     */
    private static String uidOf(String loginJson) throws Exception {
        return new JSONObject(loginJson).getJSONObject("result").getString("uid");
    }

    /** Job 17: guest, uid/password and silent login, logout, auto-logout, clear channel state. */
    @Test
    public void loginRoutesAndLogout() throws Exception {
        Answer guest = new Answer();
        TyPlatform.getInstance().loginByType("tyGuest", guest);
        await(guest);
        assertEquals(0, guest.code());
        String guestUid = uidOf(guest.msg());
        // SDKWrapper keeps the uid of the last login.
        assertEquals(guestUid, SDKWrapper.getInstance().getUid());

        // addAccount makes a server account with this password and returns its uid.
        String uid = server.accounts.addAccount("secret");
        Answer byPwd = new Answer();
        TyPlatform.getInstance().loginByTypeWithExtra("uidPwd",
                "{\"uid\":\"" + uid + "\",\"password\":\"secret\"}", byPwd);
        await(byPwd);
        assertEquals(uid, uidOf(byPwd.msg()));

        Answer silent = new Answer();
        // Silent login reuses the last login, so it answers with the uid/password account and not
        // the guest.
        TyPlatform.getInstance().silentLogin(silent);
        await(silent);
        assertEquals(uid, uidOf(silent.msg()));

        Answer logout = new Answer();
        Answer autoLogout = new Answer();
        TyPlatform.getInstance().setAutoLogoutResultListener(autoLogout);
        TyPlatform.getInstance().logout(logout);
        // Logout answers at once: one code is there right after the call, without await.
        assertEquals(1, logout.codes.size());
        // The uid is cleared to an empty string, not null.
        assertEquals("", SDKWrapper.getInstance().getUid());
        // A logout the game did not ask for goes to the auto-logout listener.
        SDKAPI.getIns().logout();
        // The auto-logout listener gets exactly one call for the logout the SDK made itself.
        assertEquals(1, autoLogout.codes.size());
        Answer afterLogout = new Answer();
        TyPlatform.getInstance().silentLogin(afterLogout);
        // With nobody logged in, silent login answers at once with this code, without await.
        assertEquals(2025022001, afterLogout.code());

        // The key is the client id plus "_refresh_token", in preferences named after the package.
        // commit writes at once, so the clear below finds it.
        String key = SDKWrapper.getInstance().getClientId() + "_refresh_token";
        activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .edit().putString(key, "rt").commit();
        TyPlatform.getInstance().clearChannelLoginState("weixin");
        // The value is set to an empty string rather than removed; the null default would show a
        // removal.
        assertEquals("", activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getString(key, null));
    }

    /** Job 18: no bind types; a WeChat account is checked (not bound), bound, then found bound. */
    @Test
    public void checkAndBindWeChat() throws Exception {
        assertTrue(TyPlatform.getInstance().getBindTypes().isEmpty());
        Answer login = new Answer();
        TyPlatform.getInstance().loginByType("tyGuest", login);
        await(login);

        final Answer check = new Answer();
        // A one-element array lets the anonymous callback pass the token back out.
        final String[] channelToken = new String[1];
        TyPlatform.getInstance().checkChannelAccount("weixin", new CheckChannelAccountCallback() {
            @Override
            public void onCheckResult(int code, String info, String token) {
                channelToken[0] = token;
                check.callback(code, info);
            }
        });
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = 0;
        // nanoTime makes the code new each run, so the server sees a WeChat account that is not
        // yet bound.
        auth.code = "bind-" + System.nanoTime();
        // The state must match the one CWeiXin sent with its auth request, so this reply is taken
        // as the answer to the check.
        auth.state = CWeiXin.getInstance().getState();
        // WxEntryManager.onResp is where a WeChat auth reply enters the SDK.
        WxEntryManager.getInstance().onResp(activity, auth);
        await(check);
        assertEquals(0, check.code());

        final Answer bind = new Answer();
        TyPlatform.getInstance().bindChannelAccount("weixin", channelToken[0], new BindCallback() {
            @Override
            public void onBindResult(int code, String info) {
                bind.callback(code, info);
            }
        });
        await(bind);
        assertEquals(0, bind.code());

        Answer again = new Answer();
        // The SNS id is "wx.v2:" plus the auth code, and after the bind the server reports exist
        // as 1.
        SDKAPI.getIns().checkSnsInfo(new SnsInfo("wx.v2:" + auth.code, null, null), again);
        await(again);
        assertEquals(1, new JSONObject(again.msg()).getJSONObject("result").getInt("exist"));
    }

    /** Job 23: without an OAID (no certificate) the device id is this install's own, the same each time. */
    @Test
    public void deviceInfo() throws Exception {
        final Answer first = new Answer();
        DeviceInfoCallback callback = new DeviceInfoCallback() {
            @Override
            public void onSuccess(String msg) {
                first.callback(0, msg);
            }

            @Override
            public void onFail(int code, String msg) {
                first.callback(code, msg);
            }
        };
        TyPlatform.getInstance().getDeviceInfo(callback);
        await(first);
        TyPlatform.getInstance().getDeviceInfo(callback);
        // The second answer is awaited by hand, because await stops as soon as the first code is
        // there.
        for (int i = 0; i < 500 && first.codes.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(0, first.code());
        assertFalse(first.msg().isEmpty());
        // Both answers are the same id, so it stays the same across calls.
        assertEquals(first.msgs.get(0), first.msg());
    }

    /** Job 25: logins follow the server URL the game sets, single or from a list. */
    @Test
    public void serverUrlUpdate() throws Exception {
        TyPlatform.getInstance().updateServerUrl("http://127.0.0.1:9/");
        Answer unreachable = new Answer();
        TyPlatform.getInstance().loginByType("tyGuest", unreachable);
        await(unreachable);
        // With no server reachable, the answer's message is the ty_sdk_net_error_3 string.
        assertEquals(activity.getString(com.zenbevio.csharp.R.string.ty_sdk_net_error_3), unreachable.msg());

        // A list holding this test's server URL makes logins reach it again.
        TyPlatform.getInstance().updateServerUrlList(new String[]{server.url()});
        Answer reached = new Answer();
        TyPlatform.getInstance().loginByType("tyGuest", reached);
        await(reached);
        assertEquals(0, reached.code());
    }

    /** Job 29: the collected-info screens list the user's ids and the shared-with services. */
    @Test
    public void collectedInfoScreens() throws Exception {
        Answer login = new Answer();
        TyPlatform.getInstance().loginByType("tyGuest", login);
        await(login);

        TyPlatform.getInstance().showCollectUserInfo();
        AlertDialog user = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(user.isShowing());
        // An AlertDialog's text is in android.R.id.message.
        String text = ((TextView) user.findViewById(android.R.id.message)).getText().toString();
        assertTrue(text.contains(SDKWrapper.getInstance().getUid()));
        assertTrue(text.contains(SDKWrapper.getInstance().getDeviceId()));

        TyPlatform.getInstance().showCollectThirdInfo();
        AlertDialog third = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) third.findViewById(android.R.id.message)).getText().toString().contains("AppsFlyer"));
    }

    /** Job 30: the player is asked; leaving answers success, staying answers failure, once each. */
    @Test
    public void exitGame() {
        Answer leave = new Answer();
        TyPlatform.getInstance().exitGame("official", leave);
        // The idle runs the posted work that shows the prompt.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving answers exactly once, with 0.
        assertEquals(Arrays.asList(0), leave.codes);

        Answer stay = new Answer();
        // An empty channel still gets the prompt.
        TyPlatform.getInstance().exitGame("", stay);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt cannot be cancelled, so the player must pick a button.
        assertFalse(shadowOf(asked).isCancelable());
        asked.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, stay.codes.size());
        // Staying answers exactly once, with a nonzero code.
        assertTrue(stay.code() != 0);
    }
}
