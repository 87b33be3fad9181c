/*
 * Process-wide map from a pay type to the plug-in that pays it, with no order and no listing.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKPayImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Pay plug-ins by pay type.
 */
public class PaySDKs {
    private static final PaySDKs sIns = new PaySDKs();
    private final Map<String, SDKPayImpl> mSDKs = new HashMap<>();

    public static PaySDKs get() {
        return sIns;
    }

    public synchronized void regist(String payType, SDKPayImpl sdk) {
        // A pay type registered again points to the newer plug-in only.
        mSDKs.put(payType, sdk);
    }

    /**
     * Returns null when no plug-in serves the pay type.
     */
    public synchronized SDKPayImpl getSDK(String payType) {
        return mSDKs.get(payType);
    }
}
