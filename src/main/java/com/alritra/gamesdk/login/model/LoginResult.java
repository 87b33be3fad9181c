/*
 * Reads a login reply into a code, an info text and an optional account, and keeps the raw text
 * for getJson; unreadable input never throws out of parse.
 */
package com.alritra.gamesdk.login.model;

import android.text.TextUtils;

import com.alritra.gamesdk.login.model.data.LoginInfo;

import org.json.JSONObject;

/**
 * A login reply: {"result":{"code":0,"info":"...","uid":"...","token":"...","snsName":"..."}}.
 * loginInfo is set only for code 0 with a token.
 */
public class LoginResult {
    public LoginInfo loginInfo;
    /**
     * These defaults make a broken reply read as a failure: code -1 and, after an exception, that
     * exception's message as info.
     */
    private int code = -1;
    private String info = "";
    private String json;

    public LoginResult parse(String json) {
        // Stored first, so getJson returns the input even when parsing fails.
        this.json = json;
        try {
            JSONObject result = new JSONObject(json).getJSONObject("result");
            code = result.optInt("code", -1);
            info = result.optString("info");
            // Example: {"result":{"code":0}} gives code 0 but no loginInfo, which LoginManager
            // treats as a failure.
            if (code == 0 && !TextUtils.isEmpty(result.optString("token"))) {
                loginInfo = new LoginInfo();
                loginInfo.uid = result.optString("uid");
                loginInfo.token = result.optString("token");
                loginInfo.snsName = result.optString("snsName");
            }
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

    public String getJson() {
        return json;
    }
}
