/*
 * Answers feature queries with a fixed rule: only FEATURE_SILENT_LOGIN (0) is supported, and any
 * other number returns false.
 */
package com.alritra.gamesdk.api.v2;

public class GameCenterUtil {
    public static final int FEATURE_SILENT_LOGIN = 0;

    private static final GameCenterUtil sIns = new GameCenterUtil();

    public static GameCenterUtil getIns() {
        return sIns;
    }

    /**
     * Of the features asked about, this SDK has silent login (a saved token).
     */
    public boolean isSupportFeature(int feature) {
        return feature == FEATURE_SILENT_LOGIN;
    }
}
