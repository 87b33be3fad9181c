/*
 * Reads the project's settings from the app's string resources, looking each one up by name on
 * every call with nothing cached. One eagerly built instance serves the whole app. init must give
 * it a Context before any getter runs, because getProperties dereferences mContext.
 */
package com.alritra.sdk.sdk_inter_layer;

import android.content.Context;

/**
 * The project's "ty_*" settings, read by name from the app's string resources.
 */
public class TyCommonParams {
    /**
     * Built when the class loads, so getInstance never returns null.
     */
    private static final TyCommonParams sIns = new TyCommonParams();
    private Context mContext;

    public static TyCommonParams getInstance() {
        return sIns;
    }

    /**
     * Called by ServerManager when the Application is attached, before any value is read.
     */
    public void init(Context context) {
        mContext = context;
    }

    /**
     * The string resource named key, or defaultValue when there is none.
     */
    public String getProperties(String key, String defaultValue) {
        // getIdentifier gives 0 when no string of that name exists, which selects defaultValue.
        int id = mContext.getResources().getIdentifier(key, "string", mContext.getPackageName());
        return id == 0 ? defaultValue : mContext.getString(id);
    }

    public String getClientID() {
        return getProperties("ty_client_id", "");
    }

    public String getAppID() {
        return getProperties("ty_app_id", "");
    }

    public String getProjectID() {
        return getProperties("ty_project_id", "");
    }

    public String getGameID() {
        return getProperties("ty_game_id", "");
    }

    public boolean getIsInternational() {
        // parseBoolean is true only for "true" in any letter case, so "1" or "yes" reads as false.
        return Boolean.parseBoolean(getProperties("ty_is_international", "false"));
    }

    public boolean getSurveyEnable() {
        return Boolean.parseBoolean(getProperties("ty_survey_enable", "false"));
    }
}
