package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.InputEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the Unity engine's UnityPlayer (the engine is not served): a FrameLayout filled
 * with one solid colour and the word "Unity". Lifecycle calls are accepted and do nothing, input
 * is not consumed, and UnitySendMessage writes one log line "obj.method(msg)" with tag "Unity".
 */
public class UnityPlayer extends FrameLayout {
    /**
     * lifecycleEvents is dropped; Unity's player calls it back on unload or quit.
     */
    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(context);
        setBackgroundColor(Color.rgb(34, 34, 34));
        TextView label = new TextView(context);
        label.setText("Unity");
        label.setTextColor(Color.WHITE);
        label.setTextSize(32);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setFocusable(true);
    }

    public static void UnitySendMessage(String obj, String method, String msg) {
        // Unlike Unity, no named GameObject method receives msg; only this log line is written.
        Log.i("Unity", obj + "." + method + "(" + msg + ")");
    }

    public void newIntent(Intent intent) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

    public void lowMemory() {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    /**
     * No engine runs here to take the event, so it is left to normal dispatch.
     */
    public boolean injectEvent(InputEvent event) {
        return false;
    }
}
