/*
 * Collects a plug-in's channel type, update time and version plus free extra pairs, which
 * SDKGAReportProxy flattens into its init events. Setters chain, and extras keep their insertion
 * order.
 */
package com.alritra.gamesdk.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a plug-in reports about itself with its init events.
 */
public class GAContext {
    private String mChannelType = "";
    private String mChannelUpdateTime = "";
    private String mChannelVersion = "";
    /**
     * A key put again replaces its value but keeps the position it was first put at.
     */
    private final Map<String, String> mExtras = new LinkedHashMap<>();

    public GAContext setChannelType(String channelType) {
        mChannelType = channelType;
        return this;
    }

    public GAContext setChannelUpdateTime(String channelUpdateTime) {
        mChannelUpdateTime = channelUpdateTime;
        return this;
    }

    public GAContext setChannelVersion(String channelVersion) {
        mChannelVersion = channelVersion;
        return this;
    }

    public synchronized void putExtra(String key, String value) {
        mExtras.put(key, value);
    }

    synchronized Map<String, String> toParams() {
        // A fresh map on every call, so callers may change it without touching this context.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("sdk_channel_type", mChannelType);
        params.put("sdk_channel_update_time", mChannelUpdateTime);
        params.put("sdk_channel_version", mChannelVersion);
        // Extras go in last, so an extra named sdk_channel_type overrides the value from the
        // setter.
        params.putAll(mExtras);
        return params;
    }
}
