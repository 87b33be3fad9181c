/*
 * LoginResult.parse fills it for code 0 with a non-empty token.
 */
package com.alritra.gamesdk.login.model.data;

/**
 * The account of a login result.
 */
public class LoginInfo {
    public String uid;
    public String token;
    public String snsName;
}
