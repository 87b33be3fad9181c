/*
 * Carries an entrance id and a welcome message, both null until they are set through the Builder
 * returned by newBuilder.
 */
package com.alritra.gamesdk.model;

public class HelpShowParam {
    public String entranceId;
    public String welcomeMsg;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final HelpShowParam mParam = new HelpShowParam();

        public Builder withEntranceId(String entranceId) {
            mParam.entranceId = entranceId;
            return this;
        }

        public Builder withWelcomeMsg(String welcomeMsg) {
            mParam.welcomeMsg = welcomeMsg;
            return this;
        }

        /**
         * Returns the builder's single instance, so later with calls change objects that were
         * already built.
         */
        public HelpShowParam build() {
            return mParam;
        }
    }
}
