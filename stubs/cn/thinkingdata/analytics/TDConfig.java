/*
 * Stand-in for ThinkingData's TDConfig (ThinkingAnalytics SDK), which no registry here serves.
 * Holds what ThinkingTracker configures: the context, the app id, the server URL and the mode.
 */
package cn.thinkingdata.analytics;

import android.content.Context;

public class TDConfig {

    public enum ModeEnum { NORMAL, DEBUG }

    final Context context;
    final String token;
    final String serverUrl;
    ModeEnum mode = ModeEnum.NORMAL;

    private TDConfig(Context context, String token, String serverUrl) {
        this.context = context.getApplicationContext();
        this.token = token;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String token, String url) {
        return new TDConfig(context, token, url);
    }

    /**
     * The mode is only stored here; in the real SDK, DEBUG mode changes how events are sent.
     */
    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }
}
