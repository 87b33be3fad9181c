/*
 * Drives the TyPlatform facade the way a game would and checks what lands in the core wrapper, the
 * GA log lines, the message handler and the survey and channel-account callbacks. Most tests log
 * in as a guest through guestLogin, then call a facade method and wait on an Answer whose codes
 * and message the asserts read. Work that the SDK posts back from other threads gets time to run
 * through idle, which alternates main-looper idling with short sleeps. The WeChat helpers pair
 * each account check with a simulated authorisation reply, because the check answers only once
 * that reply arrives.
 */
package com.alritra.sdk.sdk_inter_layer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alritra.gamecenter.android.third.CWeiXin;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.CoreTestSupport;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.main.wxapi.WxEntryManager;
import com.alritra.sdk.sdk_inter_layer.interfaces.BindCallback;
import com.alritra.sdk.sdk_inter_layer.interfaces.CheckChannelAccountCallback;
import com.alritra.sdk.sdk_inter_layer.params.InitParams;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zenbevio.csharp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The facade jobs of TyPlatform that end in this layer, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class TyPlatformTest extends CoreTestSupport {
    /**
     * The identity number behind every successful survey, reused for the duplicate-survey and
     * re-survey cases.
     */
    private static final String CITIZEN_ID = "11010519491231002X";

    /** The game's GA lines; the SDK's own channel-init reports come from a pool thread at any time. */
    private static List<JSONObject> gaEvents() throws Exception {
        // Each GASDK log message is parsed as JSON, so a non-JSON line under that tag fails the
        // test with a JSONException.
        List<JSONObject> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GASDK")) {
            JSONObject event = new JSONObject(item.msg);
            if (!event.optString("event").startsWith("sdk_c_channel_init")) {
                events.add(event);
            }
        }
        return events;
    }

    private static void idle() throws InterruptedException {
        // Twenty rounds of idling the main looper and then sleeping 20 ms give about 400 ms in
        // which pool-thread work can finish and post its result back for a later round to run.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private Answer guestLogin() throws Exception {
        Answer login = new Answer();
        // Guest login needs no credentials. Code 0 is required because later calls read the uid
        // and token that it leaves in SDKWrapper.
        TyPlatform.getInstance().loginByType("tyGuest", login);
        await(login);
        assertEquals(0, login.code());
        return login;
    }

    /** Job 16: the Application hooks, init without a server URL and the activity hooks reach the core. */
    @Test
    public void initAndLifecycleReachTheCore() {
        Application app = RuntimeEnvironment.getApplication();
        // These three asserts come before any init call, so they show that the Application hooks
        // alone handed the app to the wrapper and the GA listener and registered the weixin login
        // type.
        assertSame(app, SDKWrapper.getInstance().getApplication());
        assertSame(app, GAAndroidLifecycleListener.sApp);
        assertTrue(ThirdSDKManager.getIns().validateLoginType("weixin"));

        Activity game = Robolectric.buildActivity(Activity.class).create().get();
        // The activity hook runs before init, the order a game's onCreate would use. Init then
        // gets an empty InitParams, so the server checked below must come from the ty_server_url
        // resource.
        TyPlatform.getInstance().onActivityCreate(game);
        TyPlatform.getInstance().init(new InitParams(), game);
        assertSame(game, SDKWrapper.getInstance().getAct());
        assertEquals(app.getString(R.string.ty_client_id), SDKWrapper.getInstance().getClientId());
        assertEquals(app.getString(R.string.ty_app_id), SDKWrapper.getInstance().getAppId());
        assertEquals(app.getString(R.string.ty_server_url), SDKWrapper.getInstance().getServer());

        TyPlatform.getInstance().onActivityDestroy(game);
        assertNull(SDKWrapper.getInstance().getAct());
    }

    /** Job 21: user id, profile and event reach the GA SDK with the project's ids. */
    @Test
    public void gaTracksUserProfileAndEvents() throws Exception {
        // Clearing the log first makes the indices below count only this test's lines: setUserID
        // logs at index 0, the profile call at 1 and the event at 2.
        ShadowLog.clear();
        TyPlatform.getInstance().setUserID("u21");
        TyPlatform.getInstance().gaProfileTrack("profile_set_once", "{\"level\":3}");
        TyPlatform.getInstance().gaEventTrack("pay", "buy_sword", "{\"item\":\"sword\"}");

        List<JSONObject> events = gaEvents();
        assertEquals(3, events.size());
        JSONObject profile = events.get(1);
        assertEquals("profile_set_once", profile.getString("type"));
        assertEquals("u21", profile.getString("user_id"));
        assertEquals("3", profile.getJSONObject("properties").getString("level"));
        assertEquals(activity.getString(R.string.ty_project_id), profile.getString("project_id"));
        assertEquals(activity.getString(R.string.ty_client_id), profile.getString("client_id"));
        assertEquals(activity.getString(R.string.ty_game_id), profile.getString("game_id"));
        JSONObject event = events.get(2);
        assertEquals("pay", event.getString("type"));
        assertEquals("buy_sword", event.getString("event"));
        assertEquals("sword", event.getJSONObject("properties").getString("item"));
    }

    /** Unlisted types fall back to track / profile_set; bad JSON still sends, with no properties. */
    @Test
    public void gaTypeMappingAndBadJson() throws Exception {
        ShadowLog.clear();
        // The type string is passed exactly as spelled, and the expected list shows it kept
        // unchanged, while "unknown" turns into track.
        TyPlatform.getInstance().gaEventTrack("preformance", "fps", "{}");
        TyPlatform.getInstance().gaEventTrack("unknown", "e", "{}");
        // Profile types follow the same rule: profile_unset is kept and the unlisted "other" turns
        // into profile_set.
        TyPlatform.getInstance().gaProfileTrack("profile_unset", "{}");
        TyPlatform.getInstance().gaProfileTrack("other", "{}");
        TyPlatform.getInstance().gaEventTrack("game", "bad", "{not json");
        List<String> types = new ArrayList<>();
        for (JSONObject event : gaEvents()) {
            types.add(event.getString("type"));
        }
        assertEquals(Arrays.asList("preformance", "track", "profile_unset", "profile_set", "game"), types);
        // Index 4 is the bad-JSON "game" event, whose properties object arrives empty.
        assertEquals(0, gaEvents().get(4).getJSONObject("properties").length());

        // A password login with bad JSON is not sent: the callback hears one failure.
        Answer login = new Answer();
        TyPlatform.getInstance().loginByTypeWithExtra("uidPwd", "{not json", login);
        // The idle rounds let any late second callback show up before codes is compared with a
        // single -1.
        idle();
        assertEquals(Arrays.asList(-1), login.codes);
    }

    /** Job 26: a notice's push value reaches the handler, set late or early; the permission is asked. */
    @Test
    public void pushMessagesAndNotificationPermission() {
        // With no handler set, the 3 in the opening intent has nowhere to go, so the test shows
        // that it is kept until a handler arrives.
        TyPlatform.getInstance().setMessageHandler(null);
        // The push extra here is an int, and in the next intent it is a String; both reach the
        // handler as strings, "3" and "7".
        Activity opened = Robolectric.buildActivity(Activity.class, new Intent().putExtra("push", 3)).create().get();
        TyPlatform.getInstance().onActivityCreate(opened);
        List<String> messages = new ArrayList<>();
        TyPlatform.getInstance().setMessageHandler(messages::add);
        TyPlatform.getInstance().onNewIntent(opened, new Intent().putExtra("push", "7"));
        // An intent without a push extra adds nothing, so the list holds exactly two entries.
        TyPlatform.getInstance().onNewIntent(opened, new Intent());
        assertEquals(Arrays.asList("3", "7"), messages);

        TyPlatform.getInstance().onActivityResume(opened);
        // The request is read back from the resumed activity's shadow and must ask for
        // POST_NOTIFICATIONS only.
        TyPlatform.getInstance().requestNotificationPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(opened).getLastRequestedPermission().requestedPermissions);
    }

    /** Job 27: the logged-in user is surveyed, re-surveyed and refreshed; the listener hears each. */
    @Test
    public void realNameSurvey() throws Exception {
        assertEquals("true", TyPlatform.getInstance().isCertificationEnable());
        guestLogin();
        // Survey calls act for the user handed in here, so the guest's uid and token are copied
        // from the wrapper.
        TyPlatform.getInstance().setUserInfo(SDKWrapper.getInstance().getUid(), SDKWrapper.getInstance().getToken());
        List<String> changes = new ArrayList<>();
        TyPlatform.getInstance().setSurveyInfoChangedListener(changes::add);

        Answer survey = new Answer();
        TyPlatform.getInstance().survey(CITIZEN_ID, "Zhang San", survey::callback);
        await(survey);
        assertEquals(0, survey.code());
        JSONObject info = new JSONObject(survey.msg());
        assertTrue(info.getBoolean("certified"));
        // Only a lower bound on the age is checked, so the assertion does not depend on today's
        // date.
        assertTrue(info.getInt("age") >= 76);

        Answer reSurvey = new Answer();
        TyPlatform.getInstance().reSurvey(CITIZEN_ID, "Zhang San", "440524188001010014", "Li Si", reSurvey::callback);
        await(reSurvey);
        assertEquals(0, reSurvey.code());
        // The re-survey replaces the first identity with the second, and the age it answers
        // belongs to the new one.
        assertTrue(new JSONObject(reSurvey.msg()).getInt("age") > 140);

        TyPlatform.getInstance().refreshSurveyInfo();
        // Each idle call lasts about 400 ms, so up to 500 rounds allow roughly 200 s for the three
        // changes: survey, re-survey and refresh.
        for (int i = 0; i < 500 && changes.size() < 3; i++) {
            idle();
        }
        assertEquals(3, changes.size());
        // The last change carries the same text that getSurveyInfo returns afterwards, so the
        // listener and the getter agree.
        assertEquals(TyPlatform.getInstance().getSurveyInfo(), changes.get(2));
    }

    /** Bad id numbers, a wrong old identity and an unknown token are refused with code and info. */
    @Test
    public void surveyRefusals() throws Exception {
        guestLogin();
        String uid = SDKWrapper.getInstance().getUid();
        TyPlatform.getInstance().setUserInfo(uid, SDKWrapper.getInstance().getToken());
        String before = TyPlatform.getInstance().getSurveyInfo();
        // Each of these malformed numbers must give a non-zero code and an info naming the citizen
        // id, and together they must leave the survey info as it was.
        for (String badId : new String[]{"110105194912310021", "11010519491231002", "110105199913310024"}) {
            Answer bad = new Answer();
            TyPlatform.getInstance().survey(badId, "Zhang San", bad::callback);
            await(bad);
            assertNotEquals(0, bad.code());
            assertTrue(bad.msg().contains("citizen id"));
        }
        assertEquals(before, TyPlatform.getInstance().getSurveyInfo());
        Answer first = new Answer();
        TyPlatform.getInstance().survey(CITIZEN_ID, "Zhang San", first::callback);
        await(first);
        Answer again = new Answer();
        // A second survey of a user who is already surveyed is refused.
        TyPlatform.getInstance().survey(CITIZEN_ID, "Zhang San", again::callback);
        await(again);
        assertNotEquals(0, again.code());
        Answer wrongOld = new Answer();
        // The old identity given here is not the one on record, so the re-survey is refused.
        TyPlatform.getInstance().reSurvey("440524188001010014", "Li Si", CITIZEN_ID, "Zhang San", wrongOld::callback);
        await(wrongOld);
        assertNotEquals(0, wrongOld.code());

        // With a token the server does not know, the survey fails as not logged in and the stored
        // info stays what the first successful survey answered.
        TyPlatform.getInstance().setUserInfo(uid, "not-a-token");
        Answer unknown = new Answer();
        TyPlatform.getInstance().survey(CITIZEN_ID, "Zhang San", unknown::callback);
        await(unknown);
        assertEquals("not logged in", unknown.msg());
        assertEquals(first.msg(), TyPlatform.getInstance().getSurveyInfo());
    }

    /** Job 28: ty_client_id ignores the default; other keys read ty_custom_<key> or the default. */
    @Test
    public void customKeyValues() {
        TyPlatform platform = TyPlatform.getInstance();
        // The "none" default is passed but ignored for ty_client_id, which yields the resource
        // value.
        assertEquals(activity.getString(R.string.ty_client_id), platform.getCustomKeyValue("ty_client_id", "none"));
        assertEquals(activity.getString(R.string.ty_custom_channel), platform.getCustomKeyValue("channel", "none"));
        assertEquals("none", platform.getCustomKeyValue("missing", "none"));
    }

    private String checkWeChatAccount(String code) throws Exception {
        final Answer check = new Answer();
        // A one-element array lets the anonymous callback hand the token out, since a captured
        // local would have to be effectively final.
        final String[] token = new String[1];
        TyPlatform.getInstance().checkChannelAccount("weixin", new CheckChannelAccountCallback() {
            @Override
            public void onCheckResult(int code, String info, String channelAccountToken) {
                token[0] = channelAccountToken;
                check.callback(code, info);
            }
        });
        // The check is started first and answers only once the WeChat reply is delivered, so the
        // reply is sent before awaiting.
        authoriseInWeChat(code);
        await(check);
        assertEquals(0, check.code());
        return token[0];
    }

    private void authoriseInWeChat(String code) {
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = 0;
        auth.code = code;
        // The state is read from CWeiXin at this moment, so the reply carries the value of the
        // request that the check just started.
        auth.state = CWeiXin.getInstance().getState();
        WxEntryManager.getInstance().onResp(activity, auth);
    }

    private Answer bind(String token) {
        final Answer bind = new Answer();
        TyPlatform.getInstance().bindChannelAccount("weixin", token, new BindCallback() {
            @Override
            public void onBindResult(int code, String info) {
                bind.callback(code, info);
            }
        });
        // The answer is returned without awaiting it, so a caller can first check that no result
        // has arrived.
        return bind;
    }

    /** The four latest channel tokens bind from the cache; an evicted one asks WeChat again. */
    @Test
    public void channelTokenCacheKeepsFour() throws Exception {
        guestLogin();
        // The nanosecond prefix makes this run's authorisation codes differ from any used earlier
        // in the process.
        String prefix = "cache-" + System.nanoTime() + "-";
        List<String> tokens = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Five checks give five tokens; only the four latest stay cached, so tokens.get(0) is
            // the evicted one.
            tokens.add(checkWeChatAccount(prefix + i));
        }
        assertTrue(tokens.get(0).startsWith("weixin:"));

        // Token 1 is still cached and binds with code 0 without another WeChat round.
        Answer cached = bind(tokens.get(1));
        await(cached);
        assertEquals(0, cached.code());

        Answer evicted = bind(tokens.get(0));
        // After idling, the evicted token's bind still has no answer, because it waits for a fresh
        // WeChat authorisation.
        idle();
        assertTrue(evicted.codes.isEmpty());
        // A new code completes that authorisation, and the bind then succeeds.
        authoriseInWeChat(prefix + "again");
        await(evicted);
        assertEquals(0, evicted.code());
    }
}
