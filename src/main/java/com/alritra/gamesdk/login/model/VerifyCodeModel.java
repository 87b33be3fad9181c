/*
 * Gson fills the private fields by name through reflection, so renaming a field leaves it 0 or
 * null; result itself is null when the reply lacks it.
 */
package com.alritra.gamesdk.login.model;

/**
 * The SMS send reply, read with Gson: {"result":{"code":0,"info":"...","mobile":"..."}}.
 */
public class VerifyCodeModel {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private int code;
        private String info;
        private String mobile;

        public int getCode() {
            return code;
        }

        public String getInfo() {
            return info;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
