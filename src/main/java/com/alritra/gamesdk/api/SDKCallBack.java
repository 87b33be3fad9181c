/*
 * Declares the shapes the SDK answers through: the generic call with a typed payload, and
 * one-method interfaces that take a code and a text.
 */
package com.alritra.gamesdk.api;

/**
 * Result callbacks of the SDK. Code 0 is success unless a type says otherwise.
 */
public interface SDKCallBack<T> {
    void call(int code, T data, String msg);

    /**
     * The plain (code, text) answer used by pay, device id, sns checks and exitGame.
     */
    interface Base1 {
        void callback(int code, String msg);
    }

    /**
     * Code 0 with the login result JSON as msg on success. Listeners added through
     * SDKCallBacks.addLoginListener also hear 1 (failure), -1 (cancel) and 3 (logout).
     */
    interface Login {
        void callback(int code, String msg);
    }

    /**
     * Answers an sns login with the server's reply. Return 18 to let the SDK finish the login, 17
     * when the caller has handled it.
     */
    interface Sns {
        int callback(int code, String msg);
    }

    /**
     * Answered by SDKAPI.thirdExtend with (0, action name) for the actions it serves itself,
     * otherwise by whichever extend plug-in takes the action.
     */
    interface Extend {
        void callback(int code, String msg);
    }

    interface WXAuthInfoListener {
        void onWxAuthInfoCallback(int code, String result, String info);
    }

    interface WXAuthorizeListener {
        void onWXAuthorizeCallback(int code, String result, String info);
    }
}
