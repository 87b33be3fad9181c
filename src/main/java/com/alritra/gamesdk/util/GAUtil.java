/*
 * A tracking helper that adds a login's internal channel name to event parameters.
 */
package com.alritra.gamesdk.util;

import android.text.TextUtils;

import com.barton.log.builder.ParamsBuilder;
import com.alritra.gamesdk.event.data.LoginEventData;

public class GAUtil {

    /**
     * Adds the login's internal channel name, when it has one, and returns the same builder.
     */
    public static ParamsBuilder appendInternalChannelName(LoginEventData.Login login, ParamsBuilder builder) {
        // A null login or an empty name leaves the builder untouched, so callers can chain without
        // checking.
        if (login != null && !TextUtils.isEmpty(login.internalChannelName)) {
            builder.append("sdk_internal_channel_name", login.internalChannelName);
        }
        return builder;
    }
}
