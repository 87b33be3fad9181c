/*
 * Posts survey requests for the current user to the game server and keeps the last survey info the
 * server answered with. survey, reSurvey and refreshSurveyInfo build user params, add their own
 * fields and go through post. post's subscriber parses the answer, updates mSurveyInfo, tells the
 * listener and answers the Result. setUserInfo must come first, or uid and token are put as null.
 */
package com.alritra.sdk.sdk_inter_survey_impl;

import android.os.Bundle;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.ApiHelper;
import com.alritra.sdk.sdk_inter_layer.LogUtil;
import com.alritra.sdk.sdk_inter_layer.interfaces.SurveyInterface;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * Real-name survey against the game server, as the user set by setUserInfo. Every answer that
 * carries survey info replaces the kept info and is told to the listener.
 */
public class SurveyImpl implements SurveyInterface {
    private static final String TAG = "SurveyImpl";

    private SurveyInfoChanged mListener;
    private String mUserId;
    private String mToken;
    /**
     * Starts as "{}" and changes only on a successful answer; setUserInfo does not reset it, so a
     * change of user keeps the old info until the next success.
     */
    private String mSurveyInfo = "{}";

    @Override
    public void setSurveyInfoChangedListener(SurveyInfoChanged surveyInfoChanged) {
        mListener = surveyInfoChanged;
    }

    @Override
    public void setUserInfo(String userId, String jwtToken) {
        mUserId = userId;
        mToken = jwtToken;
    }

    @Override
    public void survey(String citizenId, String citizenName, Result realinfoCallback) {
        Bundle params = userParams();
        params.putString("citizen_id", citizenId);
        params.putString("citizen_name", citizenName);
        post("survey/submit", params, realinfoCallback);
    }

    /**
     * The server replaces the surveyed identity only when the old one matches it.
     */
    @Override
    public void reSurvey(String oldCitizenId, String oldCitizenName, String citizenId, String citizenName, Result netIdentityCallback) {
        Bundle params = userParams();
        params.putString("old_citizen_id", oldCitizenId);
        params.putString("old_citizen_name", oldCitizenName);
        params.putString("citizen_id", citizenId);
        params.putString("citizen_name", citizenName);
        // Posts to the same path as survey, differing only by the old_ fields.
        post("survey/submit", params, netIdentityCallback);
    }

    @Override
    public void refreshSurveyInfo() {
        // No Result is given, so only the listener and getSurveyInfo see the refreshed info.
        post("survey/info", userParams(), null);
    }

    @Override
    public String getSurveyInfo() {
        return mSurveyInfo;
    }

    private Bundle userParams() {
        Bundle params = new Bundle();
        params.putString("uid", mUserId);
        params.putString("token", mToken);
        return params;
    }

    /**
     * result may be null; the answer comes on the main thread.
     */
    private void post(String path, Bundle params, final Result result) {
        // path is appended with nothing between, so any separator must be part of the server
        // value.
        String url = SDKWrapper.getInstance().getServer() + path;
        ApiHelper.getInstance().post(url, params, true).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.d(TAG, path + " failed:" + e.getMessage());
                if (result != null) {
                    // A network failure answers -1 with SDKWrapper's ty_sdk_net_error_3 text and
                    // leaves the kept info alone.
                    result.onResult(-1, SDKWrapper.getInstance().getStringData("ty_sdk_net_error_3"));
                }
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                JSONObject resultObj = jsonObject.optJSONObject("result");
                // A missing result object gives code -1 and info ""; a missing code inside it also
                // gives -1.
                int code = resultObj == null ? -1 : resultObj.optInt("code", -1);
                String info = resultObj == null ? "" : resultObj.optString("info");
                JSONObject survey = resultObj == null ? null : resultObj.optJSONObject("survey");
                // A 0 code without a survey object is still a failure:
                // {"result":{"code":0,"info":"ok"}} answers (-1, "ok"), while code 4 answers (4,
                // info).
                if (code != 0 || survey == null) {
                    LogUtil.d(TAG, path + " refused, code:" + code + ", info:" + info);
                    if (result != null) {
                        result.onResult(code == 0 ? -1 : code, info);
                    }
                    return;
                }
                // Stored before the listener and Result run, so getSurveyInfo already returns the
                // new text inside them.
                mSurveyInfo = survey.toString();
                if (mListener != null) {
                    mListener.onSurveyInfoChanged(mSurveyInfo);
                }
                if (result != null) {
                    // The Result gets the same survey text the listener got, not the whole server
                    // answer.
                    result.onResult(0, mSurveyInfo);
                }
            }
        });
    }
}
