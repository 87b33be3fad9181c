/*
 * Holds two region flags that stay false unless set. They are filled through the Builder from
 * newBuilder, which writes into a single instance it owns.
 */
package com.alritra.gamesdk.model;

/**
 * AIHelp region settings, given before AIHelp is first used.
 */
public class HelpInitParam {
    public boolean inChinaMainland;
    public boolean inIndian;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final HelpInitParam mParam = new HelpInitParam();

        public Builder withInChinaMainland(boolean inChinaMainland) {
            mParam.inChinaMainland = inChinaMainland;
            return this;
        }

        public Builder withInIndian(boolean inIndian) {
            mParam.inIndian = inIndian;
            return this;
        }

        /**
         * Returns the builder's own instance rather than a copy, so with calls made after build
         * still change the object already returned.
         */
        public HelpInitParam build() {
            return mParam;
        }
    }
}
