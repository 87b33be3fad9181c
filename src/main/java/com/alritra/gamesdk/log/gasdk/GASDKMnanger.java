/*
 * Lazily builds one GA tracker from the SDK's string settings and hands the same instance to every
 * caller.
 */
package com.alritra.gamesdk.log.gasdk;

import com.barton.log.GASDKFactory;
import com.barton.log.builder.GAConfiguration;
import com.barton.log.ebarton.BaseUrl;
import com.barton.log.logapi.IGASDK;
import com.alritra.gamesdk.api.SDKWrapper;

/**
 * The SDK's own GA tracker, made on first use from the app settings.
 */
public class GASDKMnanger {
    private static IGASDK sGASDK;

    /**
     * Synchronized so that concurrent first calls build only one tracker; the settings are read
     * once, so later changes to them are not seen.
     */
    public static synchronized IGASDK getGASDK() {
        if (sGASDK == null) {
            SDKWrapper wrapper = SDKWrapper.getInstance();
            sGASDK = GASDKFactory.createGASDK(new GAConfiguration.Builder()
                    .withContext(wrapper.getContext())
                    .withBaseUrl("true".equals(wrapper.getStringData("ty_is_international"))
                            ? BaseUrl.INTERNATIONAL : BaseUrl.INTERNAL)
                    .withProjectId(wrapper.getStringData("ty_project_id"))
                    .withClientId(wrapper.getStringData("ty_client_id"))
                    .withGameId(wrapper.getStringData("ty_game_id"))
                    .build());
        }
        return sGASDK;
    }
}
