/*
 * Forwards analytics calls to a lazily built IGASDK client. init builds that client once from the
 * shared TyCommonParams values. setUserID, profileTrack and eventTrack each call init(null, null)
 * first when no client exists yet, so callers never have to call init themselves. The track
 * methods turn a type string into the library's enum and copy the keys of a flat JSON object into
 * a ParamsBuilder before sending. The only state is the one client held by each instance.
 */
package com.alritra.sdk.sdk_inter_ga_impl;

import android.app.Activity;

import com.barton.log.GASDKFactory;
import com.barton.log.builder.GAConfiguration;
import com.barton.log.builder.ParamsBuilder;
import com.barton.log.ebarton.BaseUrl;
import com.barton.log.ebarton.EventType;
import com.barton.log.ebarton.ProfileType;
import com.barton.log.logapi.IGASDK;
import com.alritra.sdk.sdk_inter_layer.GAAndroidLifecycleListener;
import com.alritra.sdk.sdk_inter_layer.TyCommonParams;
import com.alritra.sdk.sdk_inter_layer.interfaces.GAInterface;
import com.alritra.sdk.sdk_inter_layer.params.InitParams;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GAImpl implements GAInterface {

    /**
     * Written once inside the lock but read without it; volatile makes a client built on one
     * thread visible to the unlocked null checks on other threads.
     */
    private volatile IGASDK mGASDK;

    /**
     * Both arguments are ignored, because every setting comes from TyCommonParams and the
     * listener's stored application. Passing null, as the track methods do, therefore builds the
     * same client as a real call.
     */
    @Override
    public void init(InitParams params, Activity activity) {
        if (mGASDK == null) {
            // The lock is the class object, so every GAImpl instance shares it even though each
            // has its own client. The second null check stops two threads that both saw null from
            // each building a client.
            synchronized (GAImpl.class) {
                if (mGASDK == null) {
                    BaseUrl baseUrl;
                    // The international flag chooses between the library's two endpoints. It is
                    // read only when the client is first built, so changing it later does not move
                    // an existing client.
                    if (TyCommonParams.getInstance().getIsInternational()) {
                        baseUrl = BaseUrl.INTERNATIONAL;
                    } else {
                        baseUrl = BaseUrl.INTERNAL;
                    }
                    // The context is whatever GAAndroidLifecycleListener.sApp holds at the moment
                    // of first build, and it is captured only once here.
                    GAConfiguration configuration = new GAConfiguration.Builder()
                            .withContext(GAAndroidLifecycleListener.sApp)
                            .withBaseUrl(baseUrl)
                            .withProjectId(TyCommonParams.getInstance().getProjectID())
                            .withClientId(TyCommonParams.getInstance().getClientID())
                            .withGameId(TyCommonParams.getInstance().getGameID())
                            .build();
                    mGASDK = GASDKFactory.createGASDK(configuration);
                }
            }
        }
    }

    @Override
    public void setUserID(String userId) {
        // Building on first use lets a user ID be set before any explicit init.
        if (mGASDK == null) {
            init(null, null);
        }
        mGASDK.setUserId(userId);
    }

    @Override
    public void profileTrack(String profileTrackType, String keyValuesJson) {
        if (mGASDK == null) {
            init(null, null);
        }
        // Any string not listed below keeps this default, so an unknown type is sent as a set
        // rather than rejected. A null string makes the switch throw NullPointerException.
        ProfileType profileType = ProfileType.PROFILE_SET;
        switch (profileTrackType) {
            case "profile_set":
                profileType = ProfileType.PROFILE_SET;
                break;
            case "profile_set_once":
                profileType = ProfileType.PROFILE_SET_ONCE;
                break;
            case "profile_increment":
                profileType = ProfileType.PROFILE_INCREMENT;
                break;
            case "profile_delete":
                profileType = ProfileType.PROFILE_DELETE;
                break;
            case "profile_unset":
                profileType = ProfileType.PROFILE_UNSET;
                break;
        }
        ParamsBuilder paramsBuilder = ParamsBuilder.newInstance();
        try {
            // If the text is not a JSON object, the error is only printed and the profile is still
            // sent with an empty builder. Parsing fails before any key is appended, so the builder
            // holds either every key or none.
            JSONObject keyValuesJsonObj = new JSONObject(keyValuesJson);
            Iterator<String> iterator = keyValuesJsonObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Every value is sent as text: {"level":5,"vip":true} appends level="5" and
                // vip="true", and nested objects or arrays become their JSON text.
                paramsBuilder.append(key, keyValuesJsonObj.optString(key, ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mGASDK.profileTrack(profileType, paramsBuilder);
    }

    @Override
    public void eventTrack(String eventType, String eventName, String keyValuesJson) {
        if (mGASDK == null) {
            init(null, null);
        }
        // Matching is exact and case-sensitive. Strings such as "Track" or "performance" fall back
        // to TRACK, and only "preformance", spelled as here, reaches PREFORMANCE.
        EventType trackType = EventType.TRACK;
        switch (eventType) {
            case "track":
                trackType = EventType.TRACK;
                break;
            case "adbox":
                trackType = EventType.ADBOX;
                break;
            case "game":
                trackType = EventType.GAME;
                break;
            case "coin":
                trackType = EventType.COIN;
                break;
            case "sdk":
                trackType = EventType.SDK;
                break;
            case "login":
                trackType = EventType.LOGIN;
                break;
            case "pay":
                trackType = EventType.PAY;
                break;
            case "push":
                trackType = EventType.PUSH;
                break;
            case "preformance":
                trackType = EventType.PREFORMANCE;
                break;
            case "abtest":
                trackType = EventType.ABTEST;
                break;
            case "profile":
                trackType = EventType.PROFILE;
                break;
        }
        ParamsBuilder paramsBuilder = ParamsBuilder.newInstance();
        try {
            // Parsing works as in profileTrack: malformed JSON is printed, and the event is still
            // sent under eventName with no parameters.
            JSONObject keyValuesJsonObj = new JSONObject(keyValuesJson);
            Iterator<String> iterator = keyValuesJsonObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                paramsBuilder.append(key, keyValuesJsonObj.optString(key, ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mGASDK.track(trackType, eventName, paramsBuilder);
    }
}
