/*
 * Stand-in for the GA analytics SDK (com.barton.log), which no registry serves: an event's
 * properties, kept in the order they are appended.
 */
package com.barton.log.builder;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParamsBuilder extends LinkedHashMap<String, String> {

    public static ParamsBuilder newInstance() {
        return new ParamsBuilder();
    }

    public ParamsBuilder append(String key, String value) {
        put(key, value);
        return this;
    }

    /**
     * A null map appends nothing.
     */
    public ParamsBuilder append(Map<String, String> params) {
        if (params != null) {
            putAll(params);
        }
        return this;
    }
}
