/*
 * Process-wide registry of destroy plug-ins, filled while plug-ins start and read by
 * ThirdSDKManager.onActivityDestroy.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKDestroy;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * SDKDestroy plug-ins by name. One plug-in may be registered under several names; getAll lists it once.
 */
public class DestroySDKs {
    private static final DestroySDKs sIns = new DestroySDKs();
    private final Map<String, SDKDestroy> mSDKs = new LinkedHashMap<>();

    public static DestroySDKs get() {
        return sIns;
    }

    public synchronized void regist(String name, SDKDestroy sdk) {
        // A name given again replaces its plug-in but keeps the name's first place in the order.
        mSDKs.put(name, sdk);
    }

    /**
     * Returns null when nothing is registered under the name.
     */
    public synchronized SDKDestroy getSDK(String name) {
        return mSDKs.get(name);
    }

    public synchronized Collection<SDKDestroy> getAll() {
        // Returns a copy, so callers loop without holding the lock while others may still
        // register.
        return new LinkedHashSet<>(mSDKs.values());
    }
}
