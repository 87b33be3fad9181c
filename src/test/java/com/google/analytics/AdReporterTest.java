/*
 * Checks AdReporter's two requests against the local game server. The config request's answer is
 * stored and then marks tracked events. The tag request needs tags reported first. Each test
 * resets the analytics state, starts the server and builds the Unity activity before initSDK, and
 * the helpers turn the asynchronous callbacks into values with ten-second latches.
 */
package com.google.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.alritra.server.GameServer;
import com.plugins.lib.base.NetWorkListener;
import com.zenbevio.csharp.NativeManager;
import com.zenbevio.csharp.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdReporterTest {
    private GameServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        AnalyticsState.reset();
        server = GameServer.start(GameServer.DEFAULT_PORT);
        // The activity is built only for its Application, whose manifest meta-data
        // serverUnreachable edits.
        app = Robolectric.buildActivity(UnityPlayerActivity.class).create().get().getApplication();
        NativeManager.initSDK();
    }

    /** Job 15: the config request posts the device fields and answers the server's ConfigConstant, whose groups then mark each event. */
    @Test
    public void configFromServerThenFromStore() throws Exception {
        String constants = requestConfig("{\"scene\":\"main\"}");
        // The server keeps each posted body keyed by the device's OpenUDID, so the post can be
        // read back here.
        JSONObject posted = server.ad.reports.get(NativeManager.getOpenUDID());
        assertEquals("main", posted.getString("scene"));
        assertEquals("android", posted.getString("os"));
        // After the reset this is the first play day, and no tags have been reported yet.
        assertEquals(1, posted.getInt("playday"));
        assertEquals(0, posted.getJSONArray("tags").length());

        ThinkingTracker.INSTANCE.track2("battle", null);
        JSONObject props = AnalyticsState.last("track", "battle").getJSONObject("properties");
        // Tracking after the config arrived shows that its groupA value is added to the event's
        // properties.
        assertEquals(new JSONObject(constants).getString("groupA"), props.getString("groupA"));

        // With the server out of reach, the stored config answers.
        serverUnreachable();
        // Even with a null body the request answers, now from the stored constants.
        assertEquals(constants, requestConfig(null));
    }

    @Test
    public void failureWithNothingStoredAnswersNull() throws Exception {
        // Right after the reset nothing is stored, so the failed request answers null.
        serverUnreachable();
        assertNull(requestConfig("{}"));
    }

    /** The tag request names the distinct id and the logged-in account; the server knows the tags reported for it. */
    @Test
    public void tagRequestCarriesTheIds() throws Exception {
        ThinkingTracker.INSTANCE.login2("account-3");
        Answer report = new Answer();
        // The report is awaited first, so the server already holds the whale tag when asked.
        AdReporter.INSTANCE.postAdReport(false, null, Collections.singletonList("whale"), report);
        report.await();
        Answer tag = new Answer();
        AdReporter.INSTANCE.postTagRequest(false, tag);
        JSONObject result = new JSONObject(tag.await()).getJSONObject("result");
        assertEquals(NativeManager.getOpenUDID(), result.getString("taDistinctId"));
        assertEquals("account-3", result.getString("accountId"));
        assertEquals("whale", result.getJSONArray("tags").getString(0));
    }

    private void serverUnreachable() {
        // Nothing listens on port 1 of the loopback address, so requests to the rewritten url_ad
        // fail.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("url_ad", "http://127.0.0.1:1/ad/config");
    }

    private static String requestConfig(String s) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        String[] answer = new String[1];
        AdReporter.INSTANCE.requestConfig(false, s, result -> {
            answer[0] = result;
            done.countDown();
        });
        // A missing answer within ten seconds fails the test instead of hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return answer[0];
    }

    private static class Answer implements NetWorkListener {
        private final CountDownLatch done = new CountDownLatch(1);
        private String result;

        @Override
        public void onRequestFailed(int code, String msg) {
            // A failure only releases the latch, leaving result null for await to return.
            done.countDown();
        }

        @Override
        public void onRequestSuccess(String result) {
            this.result = result;
            done.countDown();
        }

        String await() throws Exception {
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return result;
        }
    }
}
