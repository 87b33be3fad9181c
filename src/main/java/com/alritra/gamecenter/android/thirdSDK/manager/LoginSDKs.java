/*
 * Process-wide registry of login plug-ins; ThirdSDKManager.validateLoginType checks a login type
 * against it by name.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKLogin;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * SDKLogin plug-ins by name. One plug-in may be registered under several names; getAll lists it once.
 */
public class LoginSDKs {
    private static final LoginSDKs sIns = new LoginSDKs();
    private final Map<String, SDKLogin> mSDKs = new LinkedHashMap<>();

    public static LoginSDKs get() {
        return sIns;
    }

    public synchronized void regist(String name, SDKLogin sdk) {
        // A repeated name replaces the plug-in while keeping the name's place in iteration order.
        mSDKs.put(name, sdk);
    }

    /**
     * Returns null when nothing is registered under the name.
     */
    public synchronized SDKLogin getSDK(String name) {
        return mSDKs.get(name);
    }

    public synchronized Collection<SDKLogin> getAll() {
        // Returns a fresh copy on each call, so it can be looped over while other threads
        // register.
        return new LinkedHashSet<>(mSDKs.values());
    }
}
