/*
 * Carries login requests to login plug-ins; SDKDirectlyLogin adds the callbacks through which a
 * plug-in hands back an sns id, a token or a failure.
 */
package com.alritra.gamesdk.event.data;

import android.os.Bundle;

import com.alritra.gamesdk.api.SDKCallBack;

import java.util.HashMap;

public class LoginEventData {

    /**
     * One login or extend request handed to a plug-in.
     */
    public static class Login {
        public HashMap<String, String> extras;
        public String sdkName;
        public String internalChannelName;
        public String thirdExtendInfo;
        public SDKCallBack.Extend extend;
    }

    /**
     * A login that asks a plug-in only for its sns id (or, for the guest type, a token) and finishes
     * the login itself. sdkName names the plug-in that serves it.
     */
    public abstract static class SDKDirectlyLogin extends Login {
        public String token;

        /**
         * Copies the field references from login, so it shares login's extras map and extend
         * callback; a null login leaves every field null.
         */
        public SDKDirectlyLogin(Login login) {
            if (login != null) {
                extras = login.extras;
                sdkName = login.sdkName;
                internalChannelName = login.internalChannelName;
                thirdExtendInfo = login.thirdExtendInfo;
                extend = login.extend;
            }
        }

        /**
         * The proxy name is sdkName itself; LoginManager's THIRD_LOGIN handler routes by it, and
         * tyGuest selects the guest login.
         */
        public void setProxySdkName(String name) {
            sdkName = name;
        }

        public String getProxySdkName() {
            return sdkName;
        }

        public abstract void onGetSnsIdFail(int code, String msg);

        public abstract void onGetSnsIdSuc(String snsId, String wxAppId, Bundle extras, SDKCallBack.Sns sns);

        /**
         * Only stores the token; nothing else runs.
         */
        public void onGetToken(String token) {
            this.token = token;
        }
    }
}
