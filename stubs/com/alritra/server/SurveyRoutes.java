/*
 * Part of the game-server stand-in (see GameServer): the real-name survey. A logged-in user
 * submits a citizen id and name; the id must have the national form (18 characters, a birth date,
 * the ISO 7064 MOD 11-2 check character). The survey info kept per user is
 * {"certified":true|false,"age":years}.
 */
package com.alritra.server;

import org.json.JSONObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SurveyRoutes {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";

    /** uid to the id number and name the user was surveyed with. */
    private final Map<String, String[]> surveyed = new ConcurrentHashMap<>();
    private final GameServer server;

    public SurveyRoutes(GameServer server) {
        this.server = server;
        server.route("/survey/submit", this::submit);
        server.route("/survey/info", request -> {
            String uid = authorised(request);
            return uid == null ? GameServer.fail(4001, "not logged in") : GameServer.ok(info(uid));
        });
    }

    /** A first survey, or with old_citizen_id and old_citizen_name a re-survey of the same user. */
    private JSONObject submit(GameServer.Request request) throws Exception {
        String uid = authorised(request);
        if (uid == null) {
            return GameServer.fail(4001, "not logged in");
        }
        String id = request.get("citizen_id");
        String name = request.get("citizen_name").trim();
        // Only the form of the id is checked here; nothing compares the name with the id, as a
        // real-name check against the national records would.
        if (name.isEmpty() || birthDate(id) == null) {
            return GameServer.fail(4002, "bad citizen id or name");
        }
        String[] old = surveyed.get(uid);
        if (!request.get("old_citizen_id").isEmpty() || old != null) {
            if (old == null || !old[0].equals(request.get("old_citizen_id"))
                    || !old[1].equals(request.get("old_citizen_name"))) {
                return GameServer.fail(4003, "old citizen id or name does not match");
            }
        }
        surveyed.put(uid, new String[]{id, name});
        GameServer.log("survey of " + uid + " certified");
        return GameServer.ok(info(uid));
    }

    private String authorised(GameServer.Request request) {
        String uid = server.accounts.uidForToken(request.get("token"));
        return uid != null && uid.equals(request.get("uid")) ? uid : null;
    }

    private JSONObject info(String uid) throws Exception {
        JSONObject survey = new JSONObject();
        String[] entry = surveyed.get(uid);
        survey.put("certified", entry != null);
        if (entry != null) {
            survey.put("age", Period.between(birthDate(entry[0]), LocalDate.now()).getYears());
        }
        return new JSONObject().put("survey", survey);
    }

    /** The birth date of a well-formed id number, or null. */
    private static LocalDate birthDate(String id) {
        if (id == null || !id.matches("\\d{17}[\\dX]")) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        if (CHECK_CHARS.charAt(sum % 11) != id.charAt(17)) {
            return null;
        }
        try {
            LocalDate date = LocalDate.parse(id.substring(6, 14),
                    DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            return date.isAfter(LocalDate.now()) ? null : date;
        } catch (Exception e) {
            return null;
        }
    }
}
