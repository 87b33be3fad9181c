/*
 * Process-wide registry of logout plug-ins, keyed by the plug-in's name.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKLogout;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * SDKLogout plug-ins by name. One plug-in may be registered under several names; getAll lists it once.
 */
public class LogoutSDKs {
    private static final LogoutSDKs sIns = new LogoutSDKs();
    private final Map<String, SDKLogout> mSDKs = new LinkedHashMap<>();

    public static LogoutSDKs get() {
        return sIns;
    }

    public synchronized void regist(String name, SDKLogout sdk) {
        // Registering a name again replaces its plug-in and keeps the name's first position in the
        // order.
        mSDKs.put(name, sdk);
    }

    /**
     * Returns null when nothing is registered under the name.
     */
    public synchronized SDKLogout getSDK(String name) {
        return mSDKs.get(name);
    }

    public synchronized Collection<SDKLogout> getAll() {
        // Returns a copy, so it can be iterated outside the lock while registration goes on.
        return new LinkedHashSet<>(mSDKs.values());
    }
}
