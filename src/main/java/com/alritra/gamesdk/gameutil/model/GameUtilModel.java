/*
 * Holds USERINFO, one object that serves as the request through callback and as the user-info
 * answer through its other fields.
 */
package com.alritra.gamesdk.gameutil.model;

import com.alritra.gamesdk.api.SDKCallBack;

public class GameUtilModel {

    /**
     * A request for the WeChat user's info and its answer. callback hears a failure; the info
     * itself is published as "NET_SET_USERINFO".
     */
    public static class USERINFO {
        public String platform;
        public String name;
        public String headurl;
        public String sex;
        public SDKCallBack.Base1 callback;
    }
}
