/*
 * Reads a token reply into code, info and token; unreadable input leaves code -1 with the
 * exception's message as info.
 */
package com.alritra.gamesdk.login.model;

import org.json.JSONObject;

/**
 * A token reply: {"result":{"code":0,"info":"...","token":"..."}}.
 */
public class TokenResult {
    public String token;
    private int code = -1;
    private String info = "";

    public TokenResult parse(String json) {
        try {
            JSONObject result = new JSONObject(json).getJSONObject("result");
            code = result.optInt("code", -1);
            info = result.optString("info");
            // optString gives "" for a missing token, so token is null only when parsing failed
            // before this line.
            token = result.optString("token");
        } catch (Exception e) {
            info = String.valueOf(e.getMessage());
        }
        return this;
    }

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }
}
