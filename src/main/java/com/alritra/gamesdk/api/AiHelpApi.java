/*
 * Fronts the AIHelp library for the SDK. Every call except listener registration first makes sure
 * AIHelp is started with the current init settings and the SDK context, and does nothing when it
 * cannot start. init and setCustomInitParam share mInited under the object lock, so a change of
 * settings makes the next call start AIHelp again.
 */
package com.alritra.gamesdk.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.aihelp.AIHelp;
import com.alritra.gamesdk.model.HelpAcknowledgment;
import com.alritra.gamesdk.model.HelpAsyncEventListener;
import com.alritra.gamesdk.model.HelpEventType;
import com.alritra.gamesdk.model.HelpInitParam;
import com.alritra.gamesdk.model.HelpShowParam;
import com.alritra.gamesdk.model.HelpUserConfig;

/**
 * The core's way to AIHelp. AIHelp starts on first use with the region settings given by then.
 */
public class AiHelpApi {
    private static final AiHelpApi sIns = new AiHelpApi();

    /**
     * Default settings from an empty builder, until setCustomInitParam replaces them.
     */
    private HelpInitParam mInitParam = HelpInitParam.newBuilder().build();
    private boolean mInited;
    /**
     * Replaces the SDK's own AIHelp entrance in the pay dialog when set. Nothing in this program
     * sets it.
     */
    private View.OnClickListener mOnClickAihelpIconInSDK;

    public static AiHelpApi getInstance() {
        return sIns;
    }

    /**
     * AIHelp starts again with these settings on its next use.
     */
    public synchronized void setCustomInitParam(HelpInitParam initParam) {
        mInitParam = initParam;
        mInited = false;
    }

    public View.OnClickListener getOnClickAihelpIconInSDK() {
        return mOnClickAihelpIconInSDK;
    }

    /**
     * AIHelp can start once the SDK has a context.
     */
    public boolean isSupportAiHelper() {
        return init();
    }

    private synchronized boolean init() {
        if (!mInited) {
            Context context = SDKWrapper.getInstance().getContext();
            // With no context yet, mInited stays false, so a later call tries again.
            if (context == null) {
                return false;
            }
            // The region flags come from the settings current at this moment; changing them goes
            // through setCustomInitParam, which clears mInited.
            AIHelp.init(context, mInitParam.inChinaMainland, mInitParam.inIndian);
            mInited = true;
        }
        return true;
    }

    /**
     * Shown over the current activity; without one nothing is shown.
     */
    public void show(HelpShowParam showParam) {
        Activity act = SDKWrapper.getInstance().getAct();
        // init runs first, so AIHelp may start even when no activity is open.
        if (init() && act != null) {
            AIHelp.show(act, showParam.entranceId, showParam.welcomeMsg);
        }
    }

    /**
     * The count arrives as a MESSAGE_ARRIVAL event to the listener registered for it.
     */
    public void fetchUnreadMessageCount() {
        if (init()) {
            AIHelp.fetchUnreadMessageCount();
        }
    }

    /**
     * One listener per event type; a later one replaces the earlier.
     */
    public void registerAsyncEventListener(HelpEventType eventType, final HelpAsyncEventListener listener) {
        // Does not call init, so registering never starts AIHelp; each event comes with a new
        // HelpAcknowledgment.
        AIHelp.registerAsyncEventListener(eventType.name(), new AIHelp.AsyncEventListener() {
            @Override
            public void onAsyncEventReceived(String jsonEventData) {
                listener.onAsyncEventReceived(jsonEventData, new HelpAcknowledgment());
            }
        });
    }

    public void setLoginUserInfo(HelpUserConfig userConfig) {
        if (init()) {
            // Sent only once AIHelp has started; otherwise the user info is dropped.
            AIHelp.updateUserInfo(userConfig.userId, userConfig.userName, userConfig.serverId, userConfig.userTags,
                    userConfig.customData, userConfig.isEnterpriseAuth);
        }
    }

    public void logout() {
        if (init()) {
            // Like the other calls, this may start AIHelp just to clear its user info.
            AIHelp.resetUserInfo();
        }
    }
}
