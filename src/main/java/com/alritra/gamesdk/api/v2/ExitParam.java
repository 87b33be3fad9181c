/*
 * An empty parameter object for exitGame, built through its Builder; it carries no options.
 */
package com.alritra.gamesdk.api.v2;

public class ExitParam {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public ExitParam build() {
            return new ExitParam();
        }
    }
}
