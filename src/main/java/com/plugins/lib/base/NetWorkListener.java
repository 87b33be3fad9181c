/*
 * Callback pair for NetWorkHelper; exactly one of the two methods is called for each request that
 * has a listener.
 */
package com.plugins.lib.base;

/**
 * Result of a NetWorkHelper request, on the thread that ran it.
 */
public interface NetWorkListener {
    // code is the HTTP status, or -1 when no answer came
    void onRequestFailed(int code, String msg);

    void onRequestSuccess(String result);
}
