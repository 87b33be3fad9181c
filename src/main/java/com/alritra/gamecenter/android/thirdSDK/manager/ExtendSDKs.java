/*
 * Process-wide registry of command plug-ins, filled as plug-ins start and looked up by name.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKExtend;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * SDKExtend plug-ins by name. One plug-in may be registered under several names; getAll lists it once.
 */
public class ExtendSDKs {
    private static final ExtendSDKs sIns = new ExtendSDKs();
    private final Map<String, SDKExtend> mSDKs = new LinkedHashMap<>();

    public static ExtendSDKs get() {
        return sIns;
    }

    public synchronized void regist(String name, SDKExtend sdk) {
        // Registering a name again swaps the plug-in and keeps that name's original place in the
        // order.
        mSDKs.put(name, sdk);
    }

    /**
     * Returns null when nothing is registered under the name.
     */
    public synchronized SDKExtend getSDK(String name) {
        return mSDKs.get(name);
    }

    public synchronized Collection<SDKExtend> getAll() {
        // Returns a snapshot copy, so iterating it needs no lock and ignores later registrations.
        return new LinkedHashSet<>(mSDKs.values());
    }
}
