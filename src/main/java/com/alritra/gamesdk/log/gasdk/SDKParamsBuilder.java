/*
 * Starts GA event parameters with the SDK user's uid, read when newInstance is called and not when
 * the event is sent.
 */
package com.alritra.gamesdk.log.gasdk;

import com.barton.log.builder.ParamsBuilder;
import com.alritra.gamesdk.api.SDKWrapper;

public class SDKParamsBuilder {

    /**
     * A builder that already holds the logged-in uid, "" before login.
     */
    public static ParamsBuilder newInstance() {
        return ParamsBuilder.newInstance().append("sdk_uid", SDKWrapper.getInstance().getUid());
    }
}
