/*
 * Tracking calls handed to the GA SDK: init with an activity, then the user id, profile values and
 * events, each given as one string of key-values.
 */
package com.alritra.sdk.sdk_inter_layer.interfaces;

import android.app.Activity;

import com.alritra.sdk.sdk_inter_layer.params.InitParams;

/**
 * GA tracking. Type strings name the GA SDK's event and profile types in lower case.
 */
public interface GAInterface {
    void init(InitParams params, Activity activity);

    void setUserID(String userId);

    void profileTrack(String profileTrackType, String keyValuesJson);

    void eventTrack(String eventType, String eventName, String keyValuesJson);
}
