package androidx.core.app;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Stand-in for androidx.core's NotificationManagerCompat (Google's Maven repository is not
 * reachable here). It hands on to the platform NotificationManager.
 */
public class NotificationManagerCompat {
    private final NotificationManager mManager;

    private NotificationManagerCompat(Context context) {
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat(context);
    }

    /**
     * Always asks the platform NotificationManager; androidx does so only from API 24 and checks
     * app ops on older releases.
     */
    public boolean areNotificationsEnabled() {
        return mManager.areNotificationsEnabled();
    }
}
