/*
 * Tests the WeChat login, share and pay paths end to end. Each test starts from TyPlatform, reads
 * what was sent with FakeWeChat.lastRequest and replies by sending a response bundle into
 * WXEntryActivity or WXPayEntryActivity. Before every test, setUp starts the game server, installs
 * the fake WeChat and initialises TyPlatform on a UnityPlayerActivity. Answers collects every
 * callback as "code msg", so a test can check both the last answer and how many answers arrived.
 */
package com.alritra.main.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;

import com.alritra.sdk.sdk_inter_layer.TyPlatform;
import com.alritra.sdk.sdk_inter_layer.interfaces.BaseCallback;
import com.alritra.sdk.sdk_inter_layer.interfaces.LoginCallback;
import com.alritra.sdk.sdk_inter_layer.interfaces.ShareCallback;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.main.EnterActivity;
import com.alritra.sdk.sdk_inter_layer.params.InitParams;
import com.alritra.sdk.sdk_inter_layer.params.PayParams;
import com.alritra.sdk.sdk_inter_layer.params.ShareParams;
import com.alritra.server.GameServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zenbevio.csharp.UnityPlayerActivity;
import com.zenbevio.csharp.wxapi.WXEntryActivity;
import com.zenbevio.csharp.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WeChat login and share as the game starts them from TyPlatform, with FakeWeChat as the WeChat
 * app answering through the entry activities.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    /** Records "code msg" for every answer; success is code 0. */
    static class Answers implements LoginCallback, ShareCallback, BaseCallback {
        /**
         * Answers are appended in arrival order; tests read the size and the entries directly.
         */
        final List<String> all = new ArrayList<>();

        @Override
        public void onSuccess(String msg) {
            all.add("0 " + msg);
        }

        @Override
        public void onFail(int code, String msg) {
            all.add(code + " " + msg);
        }

        /**
         * Polls up to 500 times, 10 ms apart, idling the main looper, then returns the latest
         * answer. If none came, all.get(-1) throws and the test fails.
         */
        String await() throws InterruptedException {
            for (int i = 0; i < 500 && all.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return all.get(all.size() - 1);
        }
    }

    @Before
    public void setUp() throws Exception {
        GameServer server = GameServer.start(GameServer.DEFAULT_PORT);
        // The package is installed before init; withoutWeChatNothingIsSent removes it again.
        FakeWeChat.install();
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        InitParams params = new InitParams();
        params.serverURL = server.url();
        TyPlatform.getInstance().init(params, activity);
    }

    /**
     * resp is serialised by the SDK's own toBundle, so the entry activity receives it in WeChat's
     * format.
     */
    private static void answer(Class<? extends WXEntryActivity> entry, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        FakeWeChat.send(entry, bundle);
    }

    private static SendAuth.Resp auth(int errCode, String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        // nanoTime makes each code distinct, so a test can tell which response a login used.
        resp.code = "code-" + System.nanoTime();
        resp.state = state;
        return resp;
    }

    private static SendMessageToWX.Resp shared(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        return resp;
    }

    private static String picture(int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * keyValues are read in pairs as key then value, so ("title", "Come") puts title=Come. An odd
     * count would index past the end.
     */
    private static ShareParams share(Answers answers, String type, String... keyValues) {
        ShareParams params = new ShareParams();
        params.channel = "wx";
        params.shareCallback = answers;
        params.resource = new HashMap<>();
        params.resource.put("type", type);
        for (int i = 0; i < keyValues.length; i += 2) {
            params.resource.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    /**
     * Rebuilds the sent request from its bundle and decodes its thumbnail bytes so their size can
     * be measured.
     */
    private static Bitmap thumbOf(Bundle request) {
        byte[] thumb = new SendMessageToWX.Req(request).message.thumbData;
        return BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
    }

    /** Job 20: WeChat counts as installed; a link goes out with its title and WeChat's answer reaches the game. */
    @Test
    public void linkShareReachesWeChatAndItsAnswerReachesTheGame() throws Exception {
        Answers installed = new Answers();
        TyPlatform.getInstance().iswInstalled(installed);
        assertEquals("0 installed", installed.await());

        Answers answers = new Answers();
        Map<String, String> extra = new HashMap<>();
        extra.put("target", "1");
        ShareParams params = share(answers, "link", "title", "Come", "des", "Play with me",
                "url", "http://127.0.0.1/invite", "picResPath", picture(32, 32));
        // extra is a map, so it goes in after share, whose varargs hold only strings.
        params.resource.put("extra", extra);
        TyPlatform.getInstance().share(params);
        SendMessageToWX.Req req = new SendMessageToWX.Req(FakeWeChat.lastRequest());
        assertEquals("Come", req.message.title);
        assertEquals("http://127.0.0.1/invite", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);

        answer(WXEntryActivity.class, shared(BaseResp.ErrCode.ERR_OK));
        assertEquals("0 share succ", answers.await());
    }

    /** Job 34: WeChat's auth code logs in; the next login is silent, by the refresh token the server gave. */
    @Test
    public void loginAuthorisesOnceThenLogsInByTheRefreshToken() throws Exception {
        Answers first = new Answers();
        TyPlatform.getInstance().loginByType("weixin", first);
        // The request's state is passed back in the answer through auth.
        SendAuth.Req req = new SendAuth.Req(FakeWeChat.lastRequest());
        assertEquals("snsapi_userinfo", req.scope);
        answer(WXEntryActivity.class, auth(BaseResp.ErrCode.ERR_OK, req.state));
        // substring(2) strips the leading "0 ", so the rest parses as the login JSON.
        String uid = new JSONObject(first.await().substring(2)).getJSONObject("result").getString("uid");

        Answers second = new Answers();
        TyPlatform.getInstance().loginByType("weixin", second);
        assertEquals(uid, new JSONObject(second.await().substring(2)).getJSONObject("result").getString("uid"));
        // No new request reached WeChat, so the second login needed no authorisation.
        assertNull(FakeWeChat.lastRequest());
    }

    /** WeChat's cancel ends a login with 5 and a share with -2; a denial ends them with 2 and -4. */
    @Test
    public void cancelAndDenialCodes() throws Exception {
        Answers cancelled = new Answers();
        TyPlatform.getInstance().loginByType("weixin", cancelled);
        answer(WXEntryActivity.class, auth(BaseResp.ErrCode.ERR_USER_CANCEL, new SendAuth.Req(FakeWeChat.lastRequest()).state));
        assertTrue(cancelled.await().startsWith("5 "));

        Answers denied = new Answers();
        TyPlatform.getInstance().loginByType("weixin", denied);
        answer(WXEntryActivity.class, auth(BaseResp.ErrCode.ERR_AUTH_DENIED, new SendAuth.Req(FakeWeChat.lastRequest()).state));
        assertTrue(denied.await().startsWith("2 "));

        Answers shareCancelled = new Answers();
        TyPlatform.getInstance().share(share(shareCancelled, "image", "path", picture(32, 32)));
        answer(WXEntryActivity.class, shared(BaseResp.ErrCode.ERR_USER_CANCEL));
        assertTrue(shareCancelled.await().startsWith("-2 "));

        Answers shareDenied = new Answers();
        TyPlatform.getInstance().share(share(shareDenied, "image", "path", picture(32, 32)));
        answer(WXEntryActivity.class, shared(BaseResp.ErrCode.ERR_AUTH_DENIED));
        assertTrue(shareDenied.await().startsWith("-4 "));
    }

    /** Without WeChat nothing is sent: the check says so, a login ends with 5 and an image share with -2. */
    @Test
    public void withoutWeChatNothingIsSent() throws Exception {
        // Removing the package makes WeChat absent for the rest of this test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(FakeWeChat.PACKAGE);
        Answers installed = new Answers();
        TyPlatform.getInstance().iswInstalled(installed);
        assertEquals("1 not installed", installed.await());

        Answers login = new Answers();
        TyPlatform.getInstance().loginByType("weixin", login);
        assertTrue(login.await().startsWith("5 "));

        Answers share = new Answers();
        TyPlatform.getInstance().share(share(share, "image", "path", picture(32, 32)));
        assertTrue(share.await().startsWith("-2 "));
        assertNull(FakeWeChat.lastRequest());
    }

    /** An auth answer counts only for the latest request, and only once. */
    @Test
    public void staleAndRepeatedAuthAnswersAreDropped() throws Exception {
        final Answers logins = new Answers();
        // A global listener counts every finished login, whichever answer caused it.
        SDKCallBacks.getIns().addLoginListener(new SDKCallBack.Login() {
            @Override
            public void callback(int code, String msg) {
                logins.onSuccess(code + " " + msg);
            }
        });
        TyPlatform.getInstance().loginByType("weixin", new Answers());
        String state = new SendAuth.Req(FakeWeChat.lastRequest()).state;
        // This state differs from the request's, so the answer must be dropped.
        answer(WXEntryActivity.class, auth(BaseResp.ErrCode.ERR_OK, "authLogin@1"));
        SendAuth.Resp resp = auth(BaseResp.ErrCode.ERR_OK, state);
        answer(WXEntryActivity.class, resp);
        // The same response is sent twice, and only one login may result.
        answer(WXEntryActivity.class, resp);
        logins.await();
        // Waits and idles once more, so a late second login would be counted before the size
        // check.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, logins.all.size());
        // The counted login must be the one from resp, identified by its unique code.
        assertTrue(logins.all.get(0).contains(resp.code));
    }

    /** An image's thumbnail keeps its shorter side at 48, a link's is 48x48, a mini program's at most 120 KB. */
    @Test
    public void thumbnailsAreShrunkToWeChatsSizes() throws Exception {
        TyPlatform.getInstance().share(share(new Answers(), "image", "path", picture(192, 108)));
        Bitmap image = thumbOf(FakeWeChat.lastRequest());
        // 192x108 is scaled so its shorter side is 48: 192*48/108 = 85.33, which truncates to 85.
        assertEquals(85, image.getWidth());
        assertEquals(48, image.getHeight());

        TyPlatform.getInstance().share(share(new Answers(), "link", "url", "http://127.0.0.1/", "picResPath", picture(100, 60)));
        Bitmap link = thumbOf(FakeWeChat.lastRequest());
        // 100x60 comes out as 48x48 whatever its ratio.
        assertEquals(48, link.getWidth());
        assertEquals(48, link.getHeight());

        TyPlatform.getInstance().share(share(new Answers(), "miniData", "appId", "gh_1", "miniPath", "/home", "url", "http://127.0.0.1/",
                "picResPath", picture(300, 300)));
        // The cap is 120 * 1024 bytes of thumbnail data.
        assertTrue(new SendMessageToWX.Req(FakeWeChat.lastRequest()).message.thumbData.length <= 120 * 1024);
    }

    /** WeChat's pay answers reach only the pay handler, never the share callback, and only for their own transaction. */
    @Test
    public void payAnswersReachOnlyThePayHandlerForTheirTransaction() throws Exception {
        Answers login = new Answers();
        TyPlatform.getInstance().loginByType("tyGuest", login);
        login.await();
        Answers share = new Answers();
        TyPlatform.getInstance().share(share(share, "image", "path", picture(32, 32)));
        // Drains the share request, so the loop below only finds the pay request.
        FakeWeChat.lastRequest();

        Answers pay = new Answers();
        PayParams params = new PayParams();
        params.productId = "diamond_60";
        params.productCount = 1;
        params.gameId = "7";
        params.chargeService = "weixin";
        params.payCallback = pay;
        TyPlatform.getInstance().pay(params);
        Bundle request = null;
        // The pay request is sent only after the order comes back from the server, so the test
        // polls for it.
        for (int i = 0; i < 500 && request == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            request = FakeWeChat.lastRequest();
        }
        PayReq req = new PayReq();
        req.fromBundle(request);
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // The first answer carries a foreign extData and must be ignored; the second carries the
        // request's own extData.
        resp.extData = "pay1";
        answer(WXPayEntryActivity.class, resp);
        resp.extData = req.extData;
        answer(WXPayEntryActivity.class, resp);
        // The latest answer must appear exactly once and the first entry must be the -2 cancel, so
        // the foreign answer added nothing.
        assertEquals(1, Collections.frequency(pay.all, pay.await()));
        assertTrue(pay.all.get(0).startsWith("-2 "));
        // A pay answer coming through the entry activity must not be taken as the pending share's
        // answer.
        assertTrue(share.all.isEmpty());
    }

    /** WeChat showing the game's message opens the game with the message's extInfo. */
    @Test
    public void messageFromWeChatOpensTheGameWithItsParameter() {
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        WXAppExtendObject object = new WXAppExtendObject();
        object.extInfo = "room=7";
        req.message = new WXMediaMessage(object);
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        FakeWeChat.send(WXEntryActivity.class, bundle);
        // The entry activity starts EnterActivity through the application.
        Intent enter = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EnterActivity.class.getName(), enter.getComponent().getClassName());
        // Creating EnterActivity with that intent makes it start the game with extInfo in the
        // app-parameter extra.
        Robolectric.buildActivity(EnterActivity.class, enter).create();
        Intent game = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("room=7", game.getStringExtra("app-parameter"));
    }
}
