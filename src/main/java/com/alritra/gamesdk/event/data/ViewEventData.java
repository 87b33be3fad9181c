/*
 * Login form input; LoginNetMsgCenter posts account as mobile and smsCode as code.
 */
package com.alritra.gamesdk.event.data;

public class ViewEventData {

    public static class LoginClick {
        public String typeVerifyCode;
        public String account;
        public String smsCode;
    }
}
