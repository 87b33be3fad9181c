/*
 * Describes the logged-in user by id, name, JSON custom data, comma-separated tags, server id and
 * an enterprise-auth flag. Unlike the other param classes it has no newBuilder factory, so callers
 * construct HelpUserConfig.Builder directly and chain its with setters before build.
 */
package com.alritra.gamesdk.model;

/**
 * The logged-in user as AIHelp shows it to support staff.
 */
public class HelpUserConfig {
    public String userId;
    public String userName;
    /**
     * JSON text.
     */
    public String customData;
    /**
     * Comma-separated tags.
     */
    public String userTags;
    public String serverId;
    /**
     * Stays false unless withIsEnterpriseAuth sets it.
     */
    public boolean isEnterpriseAuth;

    public static class Builder {
        private final HelpUserConfig mConfig = new HelpUserConfig();

        public Builder withUserId(String userId) {
            mConfig.userId = userId;
            return this;
        }

        public Builder withUserName(String userName) {
            mConfig.userName = userName;
            return this;
        }

        public Builder withCustomData(String customData) {
            mConfig.customData = customData;
            return this;
        }

        public Builder withUserTags(String userTags) {
            mConfig.userTags = userTags;
            return this;
        }

        public Builder withServerId(String serverId) {
            mConfig.serverId = serverId;
            return this;
        }

        public Builder withIsEnterpriseAuth(boolean isEnterpriseAuth) {
            mConfig.isEnterpriseAuth = isEnterpriseAuth;
            return this;
        }

        /**
         * Returns the builder's own instance, so building twice from one builder gives the same
         * object twice, and a later with call changes both.
         */
        public HelpUserConfig build() {
            return mConfig;
        }
    }
}
