/*
 * Sorts the current connection into one of three ints for the game, reading the active network
 * through the application context stored by init. Keeping the application context rather than the
 * activity means the static field does not hold the activity alive.
 */
package com.zenbevio.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reports the connection type. init must run first; UnityPlayerActivity.onCreate calls it.
 */
public class PSNetwork {
    private static final int NOT_REACHABLE = 0;
    private static final int REACHABLE_VIA_WIFI = 1;
    private static final int REACHABLE_VIA_WWAN = 2;

    private static Context sContext;

    public static void init(Activity activity) {
        sContext = activity.getApplicationContext();
    }

    /**
     * 0 with no connection, 1 on Wi-Fi, 2 on any other connected network.
     */
    public static int getInternetConnectionStatus() {
        ConnectivityManager manager = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return NOT_REACHABLE;
        // Any connected type other than Wi-Fi, such as mobile data or Ethernet, counts as 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? REACHABLE_VIA_WIFI : REACHABLE_VIA_WWAN;
    }
}
