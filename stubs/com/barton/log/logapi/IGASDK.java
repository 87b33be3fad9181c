/*
 * Stand-in for the GA analytics SDK (com.barton.log), which no registry serves: the tracking API.
 */
package com.barton.log.logapi;

import com.barton.log.builder.ParamsBuilder;
import com.barton.log.ebarton.EventType;
import com.barton.log.ebarton.ProfileType;

public interface IGASDK {
    void setUserId(String userId);

    void profileTrack(ProfileType type, ParamsBuilder params);

    void track(EventType type, String eventName, ParamsBuilder params);
}
