/*
 * Stand-in for the AIHelp customer-support SDK, which this program reaches only through
 * AiHelpApi. Settings and the user are written as log lines, tag "AIHelp"; show opens a plain
 * dialog with the entrance id and welcome message; the unread count, which only the support server
 * could know, is answered as 0. Events reach the listener registered for their type, later on the
 * main thread, as JSON text.
 */
package com.aihelp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AIHelp {
    private static final String TAG = "AIHelp";
    private static final Map<String, AsyncEventListener> sListeners = new ConcurrentHashMap<>();

    public interface AsyncEventListener {
        void onAsyncEventReceived(String jsonEventData);
    }

    public static void init(Context context, boolean inChinaMainland, boolean inIndia) {
        Log.i(TAG, "init " + context.getPackageName() + " inChinaMainland=" + inChinaMainland + " inIndia=" + inIndia);
    }

    public static void registerAsyncEventListener(String eventType, AsyncEventListener listener) {
        sListeners.put(eventType, listener);
    }

    public static void show(Activity activity, String entranceId, String welcomeMsg) {
        Log.i(TAG, "show " + entranceId + " " + welcomeMsg);
        new AlertDialog.Builder(activity)
                .setTitle(entranceId)
                .setMessage(welcomeMsg)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        post("SESSION_CLOSE", new JSONObject());
                    }
                })
                .show();
        post("SESSION_OPEN", new JSONObject());
    }

    public static void fetchUnreadMessageCount() {
        try {
            post("MESSAGE_ARRIVAL", new JSONObject().put("msgCount", 0));
        } catch (JSONException e) {
            Log.w(TAG, e);
        }
    }

    public static void updateUserInfo(String userId, String userName, String serverId, String userTags,
                                      String customData, boolean isEnterpriseAuth) {
        Log.i(TAG, "updateUserInfo userId=" + userId + " userName=" + userName + " serverId=" + serverId
                + " userTags=" + userTags + " customData=" + customData + " isEnterpriseAuth=" + isEnterpriseAuth);
        try {
            post("USER_LOGIN", new JSONObject().put("userId", userId));
        } catch (JSONException e) {
            Log.w(TAG, e);
        }
    }

    /**
     * Only writes a log line here and sends no event, while the AIHelp SDK clears the user that
     * updateUserInfo set, so later support sessions run without that user.
     */
    public static void resetUserInfo() {
        Log.i(TAG, "resetUserInfo");
    }

    private static void post(final String eventType, final JSONObject data) {
        final AsyncEventListener listener = sListeners.get(eventType);
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onAsyncEventReceived(data.put("eventType", eventType).toString());
                } catch (JSONException e) {
                    Log.w(TAG, e);
                }
            }
        });
    }
}
