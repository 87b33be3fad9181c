/*
 * Holds what core init needs: the host activity, a client id, a numeric app id, one server URL and
 * a server list. All are set through chained Builder calls.
 */
package com.alritra.gamesdk.model;

import android.app.Activity;

import java.util.List;

public class InitParam {
    public Activity activity;
    public String clientId;
    /**
     * Stays 0 when withAppId is never called.
     */
    public int appId;
    public String serverUrl;
    public List<String> serverList;

    public static class Builder {
        private final InitParam mParam = new InitParam();

        public Builder withActivity(Activity activity) {
            mParam.activity = activity;
            return this;
        }

        public Builder withClientId(String clientId) {
            mParam.clientId = clientId;
            return this;
        }

        public Builder withAppId(int appId) {
            mParam.appId = appId;
            return this;
        }

        public Builder withServerUrl(String serverUrl) {
            mParam.serverUrl = serverUrl;
            return this;
        }

        /**
         * Stores the caller's list itself, so later changes to that list show through this param.
         */
        public Builder withServerList(List<String> serverList) {
            mParam.serverList = serverList;
            return this;
        }

        public InitParam build() {
            return mParam;
        }
    }
}
