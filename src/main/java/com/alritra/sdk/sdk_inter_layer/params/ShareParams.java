/*
 * Share request: the channel, a resource map keyed by type, and the callback that hears the
 * result.
 */
package com.alritra.sdk.sdk_inter_layer.params;

import com.alritra.sdk.sdk_inter_layer.interfaces.ShareCallback;

import java.util.Map;

public class ShareParams {
    public ShareCallback shareCallback;
    /**
     * "wx" for WeChat.
     */
    public String channel;
    /**
     * "type" ("link", "image" or "miniData") and that type's values; "extra" is a Map of strings.
     */
    public Map<String, Object> resource;
}
