/*
 * Checks what TyPlatform passes to AppsFlyer, Firebase Analytics, Crashlytics and AIHelp by
 * reading ShadowLog under each service's tag. Unlike the other tests it has no CoreTestSupport
 * base and no server; for AIHelp it inits TyPlatform itself on a UnityPlayerActivity. The checks
 * compare exact log lines, so the format each integration writes is part of what is tested.
 */
package com.alritra.gamesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.alritra.gamesdk.model.HelpAcknowledgment;
import com.alritra.sdk.sdk_inter_layer.TyPlatform;
import com.alritra.sdk.sdk_inter_layer.interfaces.BaseCallback;
import com.alritra.sdk.sdk_inter_layer.interfaces.RegisterAiHelpAsyncEventListener;
import com.alritra.sdk.sdk_inter_layer.params.AiHelpLoginParams;
import com.alritra.sdk.sdk_inter_layer.params.InitParams;
import com.alritra.sdk.sdk_inter_layer.params.ShowAiHelpParams;
import com.zenbevio.csharp.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * AppsFlyer, Firebase and AIHelp as the game reaches them through TyPlatform; their stand-ins log
 * what they are given.
 */
@RunWith(RobolectricTestRunner.class)
public class OutsideServicesTest {
    private static List<String> logged(String tag) {
        List<String> lines = new ArrayList<>();
        // Messages are kept in logging order, so index 0 is the first line under the tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** Job 22: events with the common params, a stable AppsFlyer id, user properties and the four crash actions. */
    @Test
    public void reportsAndCrashKeysReachAppsFlyerAndFirebase() {
        TyPlatform platform = TyPlatform.getInstance();
        // Common params set before an event are added to it as additionalData.
        platform.setAppsFlyerCommonParam("{\"channel\":\"cn\"}");
        platform.appsFlyerEventReport("level_up", "{\"level\":3}");
        // Event values arrive as strings: the number 3 is logged as "3".
        assertTrue(logged("AppsFlyer").contains("logEvent level_up {\"level\":\"3\"} additionalData={\"channel\":\"cn\"}"));
        final List<String> ids = new ArrayList<>();
        BaseCallback id = new BaseCallback() {
            @Override
            public void onSuccess(String msg) {
                ids.add(msg);
            }

            @Override
            public void onFail(int code, String msg) {
            }
        };
        // Asked twice, the two answers must be the same non-empty id, so the id is kept and not
        // made anew on each call.
        platform.getAppsFlyerDeviceId(id);
        platform.getAppsFlyerDeviceId(id);
        assertEquals(2, ids.size());
        assertFalse(ids.get(0).isEmpty());
        assertEquals(ids.get(0), ids.get(1));

        platform.setFirebaseCommonParam("{\"server\":\"s1\"}");
        platform.firebaseEventReport("purchase", "{\"value\":6}");
        platform.setFirebaseUserProperty("{\"vip\":\"2\"}");
        List<String> firebase = logged("FirebaseAnalytics");
        // size() - 2 is used because setUserProperty logs after the event, so its line is the last
        // one.
        String event = firebase.get(firebase.size() - 2);
        // contains checks are used because JSONObject does not fix the order of the merged keys.
        assertTrue(event, event.startsWith("logEvent purchase ") && event.contains("\"server\":\"s1\"") && event.contains("\"value\":\"6\""));
        // User properties are logged one key at a time as name=value.
        assertTrue(firebase.contains("setUserProperty vip=2"));

        platform.setFirebaseCrashCustomKey("stage", "boss");
        platform.reportFirebaseCrashException("IllegalStateException", "boom", "at Game.update");
        platform.reportFirebaseCrashLog("entered boss");
        platform.setFirebaseCrashUserIdentifier("10001");
        List<String> crash = logged("FirebaseCrashlytics");
        // Indexes 0 to 3 follow the four crash calls in the order they were made.
        assertEquals("setCustomKey stage=boss", crash.get(0));
        // The exception line must hold both "type: message" and the given stack text.
        assertTrue(crash.get(1), crash.get(1).contains("IllegalStateException: boom") && crash.get(1).contains("at Game.update"));
        assertEquals("log entered boss", crash.get(2));
        assertEquals("setUserId 10001", crash.get(3));
    }

    /** Job 24: AIHelp starts with the init param, shows the entrance, answers the unread count 0, knows the user. */
    @Test
    public void aiHelpShowsTheEntranceAndAnswersTheUnreadCount() throws Exception {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        InitParams params = new InitParams();
        params.aihelp = new InitParams.AiHelp();
        // The log's first AIHelp line must end with this flag true and inIndia false.
        params.aihelp.isInChinaMainland = true;
        TyPlatform.getInstance().init(params, activity);
        final List<String> events = new ArrayList<>();
        TyPlatform.getInstance().registerAiHelpAsyncEventListener("MESSAGE_ARRIVAL", new RegisterAiHelpAsyncEventListener() {
            @Override
            public void onEvent(String eventName, HelpAcknowledgment acknowledgment) {
                events.add(eventName);
            }
        });

        TyPlatform.getInstance().fetchAiHelpUnreadMsgCount();
        // The idle delivers the posted event; exactly one must arrive.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        // The event name carries a JSON object with eventType and msgCount, not a bare name.
        JSONObject event = new JSONObject(events.get(0));
        assertEquals("MESSAGE_ARRIVAL", event.getString("eventType"));
        assertEquals(0, event.getInt("msgCount"));
        assertTrue(logged("AIHelp").get(0).endsWith("inChinaMainland=true inIndia=false"));

        ShowAiHelpParams show = new ShowAiHelpParams();
        show.entranceId = "E001";
        show.welcomeMsg = "How can we help?";
        TyPlatform.getInstance().showAiHelp(show);
        // showAiHelp shows an AlertDialog with the entrance id as its title and the welcome text
        // as its message.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("E001", shadowOf(dialog).getTitle().toString());
        assertEquals("How can we help?", shadowOf(dialog).getMessage().toString());

        AiHelpLoginParams user = new AiHelpLoginParams();
        user.userId = "10001";
        user.userName = "Ann";
        TyPlatform.getInstance().setLoginUserInfo(user);
        TyPlatform.getInstance().logoutAIHelp();
        List<String> aiHelp = logged("AIHelp");
        // startsWith allows further fields after userName; the reset on logout must be the very
        // last line.
        assertTrue(aiHelp.get(aiHelp.size() - 2).startsWith("updateUserInfo userId=10001 userName=Ann"));
        assertEquals("resetUserInfo", aiHelp.get(aiHelp.size() - 1));
    }
}
