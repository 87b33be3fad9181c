/*
 * Sends the two channel init events, each carrying a fresh snapshot of the context's channel
 * fields and extras.
 */
package com.alritra.gamesdk.util;

import com.barton.log.ebarton.EventType;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;

/**
 * Tracks a plug-in's init start and success with what its GAContext holds.
 */
public class SDKGAReportProxy {

    public void reportInitStart(GAContext context) {
        GASDKMnanger.getGASDK().track(EventType.SDK, "sdk_c_channel_init_start",
                SDKParamsBuilder.newInstance().append(context.toParams()));
    }

    /**
     * Extras added between start and success appear only in the success event, since each call
     * takes its own snapshot.
     */
    public void reportInitSucc(GAContext context) {
        GASDKMnanger.getGASDK().track(EventType.SDK, "sdk_c_channel_init_succ",
                SDKParamsBuilder.newInstance().append(context.toParams()));
    }
}
