/*
 * Stand-in for the accounts part of the maker's game server (see GameServer): SMS codes (written
 * to the log, there is no SMS gateway), login tokens, guest tokens by device id, uid/password
 * login, sns login, check and bind, and the WeChat info of a user. There is no WeChat or Yidun
 * server behind it: a WeChat auth code names the WeChat user itself ("wx.v2:<code>"), and a
 * one-pass token "yd-<phone number>" (from the quicklogin stand-in) names the phone number.
 */
package com.alritra.server;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class AccountRoutes {
    private static final String SNS_WX_CODE = "wx.v2:";
    private static final String SNS_WX_REFRESH = "wx.refresh:";
    private static final String SNS_ONE_PASS = "yidunlogin.cn.app:yd-";

    private static class Account {
        String uid;
        String password;
        String snsName;
        String wxOpenId;
    }

    private final Map<String, Account> accounts = new HashMap<>();
    /** "phone:<number>", "wx:<openid>" or "device:<id>" to uid. */
    private final Map<String, String> identities = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Random random = new Random();
    private int nextUid = 10001;

    public AccountRoutes(GameServer server) {
        server.route("/sms/send", this::sendSms);
        server.route("/sms/check", this::checkSms);
        server.route("/login/token", this::loginByToken);
        server.route("/login/guest", this::guestToken);
        server.route("/login/password", this::loginByPassword);
        server.route("/sns/login", this::snsLogin);
        server.route("/sns/check", this::snsCheck);
        server.route("/sns/bind", this::snsBind);
        server.route("/open/v4/user/get_user_wx_info", this::wxInfo);
    }

    /** The uid a login token belongs to, null when the token is unknown. */
    public synchronized String uidForToken(String token) {
        return tokens.get(token);
    }

    /** Opens an account for uid/password login and returns its uid (accounts get no password otherwise). */
    public synchronized String addAccount(String password) {
        Account account = newAccount("user");
        account.password = password;
        return account.uid;
    }

    /** The last code sent to a number, as its log line shows it; null when none is open. */
    public synchronized String smsCodeFor(String mobile) {
        return smsCodes.get(mobile);
    }

    private synchronized JSONObject sendSms(GameServer.Request request) throws Exception {
        String mobile = request.get("mobile");
        if (!mobile.matches("1\\d{10}")) {
            return GameServer.fail(1001, "bad phone number");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        GameServer.log("SMS code for " + mobile + ": " + code);
        return GameServer.ok(new JSONObject().put("mobile", mobile));
    }

    private synchronized JSONObject checkSms(GameServer.Request request) throws Exception {
        String mobile = request.get("mobile");
        String code = smsCodes.get(mobile);
        if (code == null || !code.equals(request.get("code"))) {
            return GameServer.fail(1002, "wrong SMS code");
        }
        smsCodes.remove(mobile);
        return GameServer.ok(new JSONObject().put("token", newToken(accountOf("phone:" + mobile, maskPhone(mobile)))));
    }

    private synchronized JSONObject loginByToken(GameServer.Request request) throws Exception {
        String uid = tokens.get(request.get("token"));
        if (uid == null) {
            return GameServer.fail(1003, "unknown token");
        }
        return loginResult(accounts.get(uid), request.get("token"));
    }

    private synchronized JSONObject guestToken(GameServer.Request request) throws Exception {
        String deviceId = request.get("device_id");
        if (deviceId.isEmpty()) {
            return GameServer.fail(1008, "no device id");
        }
        return GameServer.ok(new JSONObject().put("token", newToken(accountOf("device:" + deviceId, "guest"))));
    }

    private synchronized JSONObject loginByPassword(GameServer.Request request) throws Exception {
        Account account = accounts.get(request.get("uid"));
        if (account == null || account.password == null || !account.password.equals(request.get("password"))) {
            return GameServer.fail(1004, "wrong uid or password");
        }
        return loginResult(account, newToken(account));
    }

    /** Logs in with an sns id, opening an account for an identity seen the first time. */
    private synchronized JSONObject snsLogin(GameServer.Request request) throws Exception {
        String identity = identityOf(request.get("sns_id"));
        if (identity == null) {
            return GameServer.fail(1005, "unknown sns id");
        }
        Account account = accountOf(identity, identity.startsWith("wx:")
                ? "wx_" + identity.substring(3) : maskPhone(identity.substring(6)));
        JSONObject result = loginResult(account, newToken(account));
        if (identity.startsWith("wx:")) {
            // Refresh tokens here are kept for as long as the server runs and can be used again
            // and again, whereas WeChat's own refresh tokens expire after thirty days.
            String refreshToken = UUID.randomUUID().toString();
            refreshTokens.put(refreshToken, identity.substring(3));
            result.getJSONObject("result").put("refreshToken", refreshToken)
                    .put("snsPic", "http://127.0.0.1/wx/" + identity.substring(3)).put("sex", 0);
        }
        return result;
    }

    private synchronized JSONObject snsCheck(GameServer.Request request) throws Exception {
        String identity = identityOf(request.get("sns_id"));
        if (identity == null) {
            return GameServer.fail(1005, "unknown sns id");
        }
        return GameServer.ok(new JSONObject().put("exist", identities.containsKey(identity) ? 1 : 0));
    }

    private synchronized JSONObject snsBind(GameServer.Request request) throws Exception {
        String uid = request.get("uid");
        if (!uid.equals(tokens.get(request.get("token")))) {
            return GameServer.fail(1006, "not logged in");
        }
        String identity = identityOf(request.get("sns_id"));
        if (identity == null) {
            return GameServer.fail(1005, "unknown sns id");
        }
        String owner = identities.get(identity);
        if (owner != null && !owner.equals(uid)) {
            return GameServer.fail(1007, "already bound to another account");
        }
        identities.put(identity, uid);
        if (identity.startsWith("wx:")) {
            accounts.get(uid).wxOpenId = identity.substring(3);
        }
        return GameServer.ok(new JSONObject().put("info", "bound"));
    }

    /** The WeChat user of an account: the one just authorised (wxCode) or the one bound before. */
    private synchronized JSONObject wxInfo(GameServer.Request request) throws Exception {
        Account account = accounts.get(request.get("userId"));
        if (account == null) {
            return GameServer.fail(101, "unknown user");
        }
        if (!request.get("wxCode").isEmpty()) {
            // The openid stays the same whatever wxAppId is asked with, whereas WeChat gives the
            // same user a different openid in each app.
            account.wxOpenId = request.get("wxCode");
        }
        if (account.wxOpenId == null) {
            return GameServer.fail(102, "no WeChat authorised");
        }
        return GameServer.ok(new JSONObject().put("data", new JSONObject()
                .put("openid", account.wxOpenId)
                .put("nickname", "wx_" + account.wxOpenId)
                .put("wxAppId", request.get("wxAppId"))));
    }

    private String identityOf(String snsId) {
        // Any text after the prefix becomes the openid, and the same sns id logs in any number of
        // times; a real WeChat auth code can be used only once, expires within minutes and only
        // the WeChat server turns it into an openid.
        if (snsId.startsWith(SNS_WX_CODE) && snsId.length() > SNS_WX_CODE.length()) {
            return "wx:" + snsId.substring(SNS_WX_CODE.length());
        }
        if (snsId.startsWith(SNS_WX_REFRESH)) {
            String openId = refreshTokens.get(snsId.substring(SNS_WX_REFRESH.length()));
            return openId == null ? null : "wx:" + openId;
        }
        if (snsId.startsWith(SNS_ONE_PASS) && snsId.substring(SNS_ONE_PASS.length()).matches("1\\d{10}")) {
            return "phone:" + snsId.substring(SNS_ONE_PASS.length());
        }
        return null;
    }

    private Account accountOf(String identity, String snsName) {
        String uid = identities.get(identity);
        if (uid != null) {
            return accounts.get(uid);
        }
        Account account = newAccount(snsName);
        identities.put(identity, account.uid);
        if (identity.startsWith("wx:")) {
            account.wxOpenId = identity.substring(3);
        }
        return account;
    }

    private Account newAccount(String snsName) {
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        account.snsName = snsName;
        accounts.put(account.uid, account);
        return account;
    }

    private String newToken(Account account) {
        String token = "tk-" + UUID.randomUUID();
        tokens.put(token, account.uid);
        return token;
    }

    private static JSONObject loginResult(Account account, String token) throws Exception {
        return GameServer.ok(new JSONObject().put("uid", account.uid).put("token", token)
                .put("snsName", account.snsName));
    }

    private static String maskPhone(String mobile) {
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }
}
