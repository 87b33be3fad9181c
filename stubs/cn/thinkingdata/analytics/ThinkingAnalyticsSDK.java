/*
 * Stand-in for ThinkingData's ThinkingAnalyticsSDK, which no registry here serves. Keeps the super
 * properties, the distinct id (random, kept in SharedPreferences), the login account id and the
 * device id (ANDROID_ID); each event or user property call is built into the event JSON and written
 * as one log line, tag "ThinkingAnalytics", where the real SDK would send it to the server URL.
 */
package cn.thinkingdata.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ThinkingAnalyticsSDK {

    public enum AutoTrackEventType { APP_INSTALL, APP_START, APP_END, APP_CRASH }

    private static final String TAG = "ThinkingAnalytics";
    private static final Map<String, ThinkingAnalyticsSDK> sInstances = new HashMap<>();
    private static boolean sTrackLog;
    private static String[] sNtpServers = new String[0];

    private final TDConfig config;
    private final SharedPreferences prefs;
    private final String deviceId;
    private JSONObject superProperties = new JSONObject();
    private final List<AutoTrackEventType> autoTrackTypes = new ArrayList<>();
    private String distinctId;
    private String accountId;

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
        prefs = config.context.getSharedPreferences("thinkingdata_" + config.token, Context.MODE_PRIVATE);
        distinctId = prefs.getString("distinct_id", null);
        if (distinctId == null) {
            distinctId = UUID.randomUUID().toString();
            prefs.edit().putString("distinct_id", distinctId).apply();
        }
        accountId = prefs.getString("account_id", null);
        deviceId = Settings.Secure.getString(config.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** One instance per app id. */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        if (config == null) {
            return null;
        }
        ThinkingAnalyticsSDK sdk = sInstances.get(config.token);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK(config);
            sInstances.put(config.token, sdk);
        }
        return sdk;
    }

    /**
     * Only stores the flag, which nothing in this stub reads; the real SDK then prints its
     * tracking logs.
     */
    public static void enableTrackLog(boolean enable) {
        sTrackLog = enable;
    }

    /**
     * Only keeps the server list; no NTP query is made, so event times stay on the device clock,
     * unlike the real SDK.
     */
    public static void calibrateTimeWithNtp(String... servers) {
        sNtpServers = servers;
    }

    /**
     * Replaces the stored list but never sends the automatic install, start, end or crash events
     * that the real SDK tracks.
     */
    public synchronized void enableAutoTrack(List<AutoTrackEventType> types) {
        autoTrackTypes.clear();
        autoTrackTypes.addAll(types);
    }

    public synchronized void identify(String identity) {
        distinctId = identity;
        prefs.edit().putString("distinct_id", identity).apply();
    }

    public synchronized void login(String accountId) {
        this.accountId = accountId;
        prefs.edit().putString("account_id", accountId).apply();
    }

    public synchronized String getDistinctId() {
        return distinctId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public TDPresetProperties getPresetProperties() {
        return new TDPresetProperties(config.context.getPackageName(), deviceId);
    }

    public synchronized void setSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
    }

    public synchronized void unsetSuperProperty(String key) {
        superProperties.remove(key);
    }

    public synchronized void clearSuperProperties() {
        superProperties = new JSONObject();
    }

    /** Event properties: the super properties, then the call's own, which win. */
    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject merged = merge(new JSONObject(), superProperties);
        merge(merged, properties);
        write("track", eventName, merged);
    }

    public synchronized void user_set(JSONObject properties) {
        write("user_set", null, properties);
    }

    public synchronized void user_setOnce(JSONObject properties) {
        write("user_setOnce", null, properties);
    }

    public synchronized void user_add(JSONObject properties) {
        write("user_add", null, properties);
    }

    private void write(String type, String eventName, JSONObject properties) {
        JSONObject event = new JSONObject();
        try {
            event.put("#type", type);
            if (eventName != null) {
                event.put("#event_name", eventName);
            }
            event.put("#time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
            event.put("#distinct_id", distinctId);
            if (accountId != null) {
                event.put("#account_id", accountId);
            }
            event.put("properties", properties == null ? new JSONObject() : properties);
        } catch (JSONException ignored) {
        }
        Log.i(TAG, event.toString());
    }

    private static JSONObject merge(JSONObject into, JSONObject from) {
        if (from == null) {
            return into;
        }
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                into.put(key, from.opt(key));
            } catch (JSONException ignored) {
            }
        }
        return into;
    }
}
