/*
 * Stand-in for the GA analytics SDK (com.barton.log), which no registry serves: the settings an
 * SDK instance is created with.
 */
package com.barton.log.builder;

import android.content.Context;

import com.barton.log.ebarton.BaseUrl;

/**
 * Fields are copied from the Builder once, in build, so later Builder calls don't change a
 * configuration that is already built; ids never set stay null, and the region stays INTERNAL
 * unless withBaseUrl sets another.
 */
public class GAConfiguration {
    private final Context context;
    private final BaseUrl baseUrl;
    private final String projectId;
    private final String clientId;
    private final String gameId;

    private GAConfiguration(Builder builder) {
        context = builder.context;
        baseUrl = builder.baseUrl;
        projectId = builder.projectId;
        clientId = builder.clientId;
        gameId = builder.gameId;
    }

    public Context getContext() {
        return context;
    }

    public BaseUrl getBaseUrl() {
        return baseUrl;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getGameId() {
        return gameId;
    }

    public static class Builder {
        private Context context;
        private BaseUrl baseUrl = BaseUrl.INTERNAL;
        private String projectId;
        private String clientId;
        private String gameId;

        public Builder withContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder withBaseUrl(BaseUrl baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder withProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public Builder withClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder withGameId(String gameId) {
            this.gameId = gameId;
            return this;
        }

        public GAConfiguration build() {
            return new GAConfiguration(this);
        }
    }
}
