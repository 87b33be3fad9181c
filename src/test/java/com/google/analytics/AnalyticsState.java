/*
 * Resets the analytics singletons between tests and reads logged events back by type and name.
 * reset sets the public counters through setters, writes SessionTracker's private static flags by
 * reflection and drops the recent-apps receiver instance.
 */
package com.google.analytics;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Analytics keeps its state in process-wide objects, which outlive a test's application: each test
 * starts them again as a fresh process would have them. Events are read back from the log lines of
 * the ThinkingData stand-in.
 */
final class AnalyticsState {

    static void reset() throws Exception {
        ThinkingTracker.INSTANCE.setInitialized(false);
        ThinkingTracker.INSTANCE.setLastTrackTime(0);
        ThinkingTracker.INSTANCE.setRetentionDay(0);
        SessionTracker.INSTANCE.setActivityCount(0);
        SessionTracker.INSTANCE.setSessionTime(0);
        set(SessionTracker.class, "callbacksPending", true);
        set(SessionTracker.class, "firstLaunch", true);
        set(SessionTracker.class, "lastEventTime", 0L);
        // Clearing the stored receiver leaves none over from an earlier application.
        RecentAppsReceiver.setInstance(null);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The logged events of the type ("track", "user_set"...) and, for "track", of the name. */
    static List<JSONObject> events(String type, String name) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ThinkingAnalytics")) {
            JSONObject event = new JSONObject(item.msg);
            // A null name matches any event of the type, which is how user_set lines are looked
            // up.
            if (type.equals(event.getString("#type")) && (name == null || name.equals(event.optString("#event_name")))) {
                found.add(event);
            }
        }
        return found;
    }

    static JSONObject last(String type, String name) throws Exception {
        List<JSONObject> found = events(type, name);
        // Returns the latest matching line, or null when none was logged, which tests use to show
        // that an event was not sent.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }
}
