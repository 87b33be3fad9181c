/*
 * Calls to submit or refresh a user's survey, answered asynchronously through Result. Changes to
 * the kept info also reach the SurveyInfoChanged listener. getSurveyInfo answers at once.
 */
package com.alritra.sdk.sdk_inter_layer.interfaces;

/**
 * Real-name survey of the logged-in user.
 */
public interface SurveyInterface {
    void setSurveyInfoChangedListener(SurveyInfoChanged surveyInfoChanged);

    void setUserInfo(String userId, String jwtToken);

    void survey(String citizenId, String citizenName, Result realinfoCallback);

    /**
     * reSurvey takes the identity being replaced as well as the new one, and answers through the
     * same Result type.
     */
    void reSurvey(String oldCitizenId, String oldCitizenName, String citizenId, String citizenName, Result netIdentityCallback);

    void refreshSurveyInfo();

    /**
     * The last survey info as JSON text, "{}" before any is known.
     */
    String getSurveyInfo();

    interface SurveyInfoChanged {
        void onSurveyInfoChanged(String surveyInfo);
    }

    /**
     * code 0 with the survey info as JSON text, else the error code and info.
     */
    interface Result {
        void onResult(int code, String msg);
    }
}
