/*
 * Immutable once built; LoginNetMsgCenter copies extras into each request's Bundle before adding
 * sns_id, so the stored Bundle is not changed.
 */
package com.alritra.gamesdk.login.model;

import android.os.Bundle;

/**
 * A channel's sns id, as its plug-in gave it, for checking and binding with the server.
 */
public class SnsInfo {
    public final String snsId;
    public final String wxAppId;
    public final Bundle extras;

    public SnsInfo(String snsId, String wxAppId, Bundle extras) {
        this.snsId = snsId;
        this.wxAppId = wxAppId;
        this.extras = extras;
    }
}
