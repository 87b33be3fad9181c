/*
 * Before any config request from a distinct id, tag answers an empty tag list; the groups come
 * from floorMod(hashCode, 6), so split 5 gives groups A1 and C2.
 */
package com.alritra.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the game-server stand-in (GameServer): the ad paths (url_ad, url_tag). The client posts a
 * JSON body. The config answer carries "ConfigConstant" beside the result envelope, with the user's
 * test groups (split by distinct id) and the minimum interval between day-counter updates; the
 * tag answer gives the tags the last config request of that distinct id carried, and the account
 * id it was asked with.
 */
public class AdRoutes {
    private static final int MIN_INTERVAL = 60;

    /** The last config request per distinct id. */
    public final Map<String, JSONObject> reports = new ConcurrentHashMap<>();

    public AdRoutes(GameServer server) {
        server.route("/ad/config", this::config);
        server.route("/ad/tag", this::tag);
    }

    private JSONObject config(GameServer.Request request) throws Exception {
        JSONObject report = new JSONObject(request.body);
        String distinct = report.optString("distinct");
        reports.put(distinct, report);
        int split = Math.floorMod(distinct.hashCode(), 6);
        JSONObject constants = new JSONObject()
                .put("groupA", "A" + split % 2)
                .put("groupC", "C" + split % 3)
                .put("min_interval", MIN_INTERVAL);
        return GameServer.ok(null).put("ConfigConstant", constants);
    }

    private JSONObject tag(GameServer.Request request) throws Exception {
        JSONObject asked = new JSONObject(request.body);
        String distinct = asked.optString("taDistinctId");
        JSONObject report = reports.get(distinct);
        JSONArray tags = report == null ? new JSONArray() : report.optJSONArray("tags");
        return GameServer.ok(new JSONObject()
                .put("taDistinctId", distinct)
                .put("accountId", asked.optString("accountId"))
                .put("tags", tags == null ? new JSONArray() : tags));
    }
}
