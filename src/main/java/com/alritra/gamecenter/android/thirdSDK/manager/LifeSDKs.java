/*
 * Process-wide set of lifecycle plug-ins that ThirdSDKManager walks for resume, pause,
 * configuration changes and activity results.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKLife;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The plug-ins that follow the lifecycle, in the order they registered.
 */
public class LifeSDKs {
    private static final LifeSDKs sIns = new LifeSDKs();
    private final Set<SDKLife> mSDKs = new LinkedHashSet<>();

    public static LifeSDKs get() {
        return sIns;
    }

    public synchronized void regist(SDKLife sdk) {
        // Adding a plug-in twice keeps one entry, at its first place.
        mSDKs.add(sdk);
    }

    public synchronized Collection<SDKLife> getAll() {
        return new LinkedHashSet<>(mSDKs);
    }
}
