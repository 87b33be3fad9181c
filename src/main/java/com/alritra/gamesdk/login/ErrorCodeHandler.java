/*
 * A pure mapping with no state, so any thread may call it; callers must treat -1 as meaning there
 * is no client code for that server code.
 */
package com.alritra.gamesdk.login;

public class ErrorCodeHandler {

    /**
     * Server refusals of the WeChat info request as client codes: 101 unknown user → 900101 (not
     * logged in), 102 no WeChat authorised → 900102. Any other code gives -1.
     */
    public static int convertServerWXAuthInfoCode(int code) {
        switch (code) {
            case 101:
                return 900101;
            case 102:
                return 900102;
            default:
                return -1;
        }
    }
}
