/*
 * Makes the SDK finish an sns login itself by always returning 18, whatever the code and message.
 */
package com.alritra.gamesdk.api;

/**
 * An sns callback that leaves the rest of the login to the SDK.
 */
public class SampleSns implements SDKCallBack.Sns {
    @Override
    public int callback(int code, String msg) {
        return 18;
    }
}
