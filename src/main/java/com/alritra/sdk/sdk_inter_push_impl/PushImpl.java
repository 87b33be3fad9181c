/*
 * Delivers the "push" extra of an opening intent to the game's handler. onActivityCreate reads the
 * launch intent and onNewIntent gets later ones; both feed onPushIntent. onPushIntent hands the
 * value to the handler, or holds it until setMessageHandler is called.
 */
package com.alritra.sdk.sdk_inter_push_impl;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.sdk.sdk_inter_layer.LogUtil;
import com.alritra.sdk.sdk_inter_layer.interfaces.PushInterface;

/**
 * Push for the notices this app posts itself: a notice opens the activity with a "push" extra,
 * whose value the message handler gets.
 */
public class PushImpl implements PushInterface {
    private static final String TAG = "PushImpl";
    /**
     * Request code sent with the permission request; the answer goes to the activity's own
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_NOTIFICATION = 1001;

    private MessageHandler mHandler;
    /**
     * A notice that opened the app before the game set its handler waits here.
     */
    private String mPendingMessage;

    /**
     * There is no push service to register the alias with, so it is only logged.
     */
    @Override
    public void setUserID(String userId) {
        LogUtil.d(TAG, "setUserID, alias:" + userId);
    }

    @Override
    public void setMessageHandler(MessageHandler handler) {
        mHandler = handler;
        if (mHandler != null && mPendingMessage != null) {
            String message = mPendingMessage;
            // Cleared before the handler runs, so the message is delivered once even if the
            // handler sets itself again.
            mPendingMessage = null;
            mHandler.onMessage(message);
        }
    }

    /**
     * Asks on the current activity; below Android 13 notices need no permission.
     */
    @Override
    public void requestNotificationPermission() {
        Activity activity = SDKWrapper.getInstance().getAct();
        // Android 13 is API level 33, where POST_NOTIFICATIONS became a runtime permission.
        if (activity == null || Build.VERSION.SDK_INT < 33) {
            return;
        }
        if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE_NOTIFICATION);
        }
    }

    public void onActivityCreate(Activity activity) {
        onPushIntent(activity.getIntent());
    }

    public void onNewIntent(Activity activity, Intent intent) {
        onPushIntent(intent);
    }

    /**
     * The "push" extra may be a string or an int, as the notices put it.
     */
    private void onPushIntent(Intent intent) {
        if (intent == null || !intent.hasExtra("push")) {
            return;
        }
        String message = intent.getStringExtra("push");
        if (message == null) {
            // getStringExtra gives null for an int extra, so the int is read instead: an int 7
            // becomes "7", while an extra of any other type reads as "-1".
            message = String.valueOf(intent.getIntExtra("push", -1));
        }
        LogUtil.d(TAG, "opened from push:" + message);
        if (mHandler != null) {
            mHandler.onMessage(message);
        } else {
            mPendingMessage = message;
        }
    }
}
