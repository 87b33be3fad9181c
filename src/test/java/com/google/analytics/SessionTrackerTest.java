/*
 * Checks session tracking as the Unity activity moves through its lifecycle, and the saving of
 * counters on the recent-apps broadcast. Each test resets the analytics state, creates the
 * activity without starting it and calls initSDK. It then drives start, stop and restart through
 * the controller and advances the main looper's clock to let session time pass.
 */
package com.google.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zenbevio.csharp.NativeManager;
import com.zenbevio.csharp.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SessionTrackerTest {
    private ActivityController<UnityPlayerActivity> controller;

    @Before
    public void setUp() throws Exception {
        AnalyticsState.reset();
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).create();
        NativeManager.initSDK();
    }

    private static int closedSessionTime() throws Exception {
        // Reads the session length from the latest sdk_close_session event.
        return AnalyticsState.last("track", "sdk_close_session").getJSONObject("properties").getInt("sdk_session_time");
    }

    /** Job 14: the first start opens a session timed in seconds, the last stop closes it with its length, a later start is a new session. */
    @Test
    public void sessionsFollowTheActivity() throws Exception {
        controller.start().resume();
        // The session length measures this advance of the looper clock, so the close reports 3.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        controller.pause().stop();
        assertEquals(3, closedSessionTime());
        // The first start in the process does not log new_session; only a later start does.
        assertNull(AnalyticsState.last("track", "new_session"));

        // restart brings the stopped activity back to started, which opens the second session.
        controller.restart();
        assertNotNull(AnalyticsState.last("track", "new_session"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        controller.stop();
        assertEquals(2, closedSessionTime());
    }

    /** The recent-apps broadcast saves the counters while an activity is started, at most once a second. */
    @Test
    public void recentAppsSavesCounters() throws Exception {
        Context app = controller.get().getApplication();
        SharedPreferences store = app.getSharedPreferences("analytics_store", Context.MODE_PRIVATE);
        controller.start();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        send(app, "homekey");
        // The homekey reason is ignored, so nothing is saved and the default -1 comes back.
        assertEquals(-1, store.getLong("event_count", -1));
        send(app, "recentapps");
        assertEquals(2, store.getLong("event_count", -1));

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // One second of looper time does not pass the once-a-second limit, while the real 1.1 s
        // sleep below does, so the limit goes by wall time.
        send(app, "recentapps");
        assertEquals(2, store.getLong("event_count", -1));
        Thread.sleep(1100);
        send(app, "recentapps");
        assertEquals(3, store.getLong("event_count", -1));

        // Once the activity is stopped, later broadcasts save nothing, even after the limit has
        // passed.
        controller.stop();
        long saved = store.getLong("event_count", -1);
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        send(app, "recentapps");
        assertEquals(saved, store.getLong("event_count", -1));
    }

    private static void send(Context app, String reason) {
        // Idling runs the receiver before the caller reads the store.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        ShadowLooper.idleMainLooper();
    }
}
