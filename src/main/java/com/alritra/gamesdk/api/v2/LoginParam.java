/*
 * An empty parameter object for GameCenterApi.login, built through its Builder; login does not
 * read it.
 */
package com.alritra.gamesdk.api.v2;

public class LoginParam {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public LoginParam build() {
            return new LoginParam();
        }
    }
}
