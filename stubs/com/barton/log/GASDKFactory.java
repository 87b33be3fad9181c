/*
 * Stand-in for the GA analytics SDK (com.barton.log), which no registry serves. The SDK it
 * creates builds each event as the real one would send it (type, name, properties, user id,
 * the configuration's project, client and game ids, region, app package and time) and writes
 * it as one log line, tag "GASDK", instead of sending it.
 */
package com.barton.log;

import android.util.Log;

import com.barton.log.builder.GAConfiguration;
import com.barton.log.builder.ParamsBuilder;
import com.barton.log.ebarton.EventType;
import com.barton.log.ebarton.ProfileType;
import com.barton.log.logapi.IGASDK;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GASDKFactory {
    public static final String TAG = "GASDK";

    public static IGASDK createGASDK(GAConfiguration configuration) {
        return new LogGASDK(configuration);
    }

    private static class LogGASDK implements IGASDK {
        private final GAConfiguration mConfiguration;
        private volatile String mUserId = "";

        LogGASDK(GAConfiguration configuration) {
            mConfiguration = configuration;
        }

        @Override
        public void setUserId(String userId) {
            mUserId = userId == null ? "" : userId;
            send("user", null, null);
        }

        @Override
        public void profileTrack(ProfileType type, ParamsBuilder params) {
            send(type.name(), null, params);
        }

        @Override
        public void track(EventType type, String eventName, ParamsBuilder params) {
            send(type.name(), eventName, params);
        }

        private void send(String type, String eventName, Map<String, String> params) {
            try {
                JSONObject event = new JSONObject()
                        .put("type", type.toLowerCase(Locale.ROOT))
                        .put("project_id", mConfiguration.getProjectId())
                        .put("client_id", mConfiguration.getClientId())
                        .put("game_id", mConfiguration.getGameId())
                        .put("region", mConfiguration.getBaseUrl().name().toLowerCase(Locale.ROOT))
                        .put("user_id", mUserId)
                        .put("time", System.currentTimeMillis());
                if (mConfiguration.getContext() != null) {
                    event.put("app", mConfiguration.getContext().getPackageName());
                }
                if (eventName != null) {
                    event.put("event", eventName);
                }
                event.put("properties", new JSONObject(params == null ? new HashMap<String, String>() : params));
                Log.i(TAG, event.toString());
            } catch (JSONException e) {
                Log.e(TAG, "event not built", e);
            }
        }
    }
}
