/*
 * Checks ThinkingTracker after Unity's initSDK: which properties and ids each logged event
 * carries, how super and user properties change them, and how the play-day and retention counters
 * advance. Events are read back through AnalyticsState. The second test seeds LocalStore and the
 * shared preferences before init, so the counters start from known values.
 */
package com.google.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenbevio.csharp.NativeManager;
import com.zenbevio.csharp.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ThinkingTrackerTest {
    /**
     * One day in milliseconds, used to move stored timestamps back by whole days.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private final ThinkingTracker tracker = ThinkingTracker.INSTANCE;

    @Before
    public void setUp() throws Exception {
        AnalyticsState.reset();
    }

    /** Job 13: Unity's initSDK starts tracking; events carry the common and super properties and the ids. */
    @Test
    public void initSdkThenTrack() throws Exception {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).create().get();
        // This event is tracked before init and is never logged, as checked near the end.
        tracker.track2("before_init", null);
        NativeManager.initSDK();

        // Init itself logs a user_set that carries the SDK's version and device.
        JSONObject init = AnalyticsState.last("user_set", null).getJSONObject("properties");
        assertEquals("1.0", init.getString("sdk_update_version"));
        assertEquals("Android", init.getString("sdk_system_device"));

        tracker.setSuperProperties2(new JSONObject().put("vip", 3).put("server", "s1"));
        // Unsetting removes only server, so vip still reaches the next event.
        tracker.unsetSuperProperty2("server");
        tracker.login2("account-7");
        tracker.track2("level_up", "{\"level\":7}");
        JSONObject event = AnalyticsState.last("track", "level_up");
        JSONObject props = event.getJSONObject("properties");
        assertEquals(7, props.getInt("level"));
        assertEquals(3, props.getInt("vip"));
        assertFalse(props.has("server"));
        assertEquals(activity.getPackageName(), props.getString("pn"));
        assertEquals(1, props.getInt("sdk_play_day"));
        // After the reset the event falls on play day 1 with 0 retention days.
        assertEquals(0, props.getInt("sdk_retention_day"));
        assertEquals("account-7", event.getString("#account_id"));
        // The distinct id is the device's OpenUDID, and the account id is the one given to login2.
        assertEquals(NativeManager.getOpenUDID(), event.getString("#distinct_id"));
        assertNull(AnalyticsState.last("track", "before_init"));

        tracker.clearSuperProperties2();
        tracker.userSetOnce(new JSONObject().put("first_server", "s1"));
        tracker.addUserNumber("coins", 5);
        tracker.track2("after_clear", null);
        // Once cleared, super properties no longer appear on tracked events.
        assertFalse(AnalyticsState.last("track", "after_clear").getJSONObject("properties").has("vip"));
        assertEquals("s1", AnalyticsState.last("user_setOnce", null).getJSONObject("properties").getString("first_server"));
        assertEquals(5, AnalyticsState.last("user_add", null).getJSONObject("properties").getInt("coins"));

        assertEquals(activity.getPackageName(), new JSONObject(tracker.getPresetProperties2()).getString("#bundle_id"));
        // The expected offset uses the default zone at this instant, so daylight saving is
        // included, and a delta of 0 requires an exact match.
        double hours = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;
        assertEquals(hours, tracker.getZoneOffset(), 0);
    }

    /**
     * A new calendar day adds one play day, however many passed; retention counts the days since
     * first use. Both are checked at most once per minimum interval and reported as user properties.
     */
    @Test
    public void dayCountersMoveOncePerInterval() throws Exception {
        Context app = Robolectric.buildActivity(UnityPlayerActivity.class).create().get().getApplication();
        SharedPreferences store = app.getSharedPreferences("analytics_store", Context.MODE_PRIVATE);
        long firstUse = LocalStore.INSTANCE.getFirstPlayTime();
        // Retention counts from this stored start, five days before first use. Play days start
        // from 4, with the last play moved three days back.
        store.edit().putLong("retention_start_time", firstUse - 5 * DAY).commit();
        LocalStore.INSTANCE.setPlayDay(4);
        LocalStore.INSTANCE.setFirstPlayTime(firstUse - 3 * DAY);
        NativeManager.initSDK();

        // The "not json" properties do not stop the event; it is still logged with the computed
        // properties.
        tracker.track2("a", "not json");
        JSONObject props = AnalyticsState.last("track", "a").getJSONObject("properties");
        // The play day is 4 plus one for a new calendar day, even though three days passed.
        // Retention counts the five days since its start.
        assertEquals(5, props.getInt("sdk_play_day"));
        assertEquals(5, props.getInt("sdk_retention_day"));
        assertEquals(app.getPackageName(), props.getString("pn"));
        JSONObject user = AnalyticsState.last("user_set", null).getJSONObject("properties");
        assertEquals(5, user.getInt("sdk_play_day"));
        assertEquals(5, user.getInt("sdk_retention_day"));
        // The new play day is written back to the store.
        assertEquals(5, store.getInt("play_day", 0));

        // Within the interval (60 s when no config names one) a day gap is not looked at.
        LocalStore.INSTANCE.setFirstPlayTime(firstUse - 2 * DAY);
        tracker.track2("b", null);
        assertEquals(5, AnalyticsState.last("track", "b").getJSONObject("properties").getInt("sdk_play_day"));
        // Rewinding the last track time by a full minute makes the interval count as elapsed, so
        // "c" sees the new day, 6.
        tracker.setLastTrackTime(tracker.getLastTrackTime() - 60_000);
        tracker.track2("c", null);
        assertEquals(6, AnalyticsState.last("track", "c").getJSONObject("properties").getInt("sdk_play_day"));
    }
}
