/*
 * Turns an alarm broadcast into a posted system notification. onReceive pulls the index and text
 * from the intent extras and hands them to the static showNotice, which is package-private so code
 * in the same package can post a notice without a broadcast. The index serves as the notification
 * id, the PendingIntent request code and the "push" extra of the tap intent. So one index always
 * maps to one notification and one tap intent.
 */
package com.zenbevio.csharp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives the AlarmManager broadcast of a local notice (below API 26) and posts it. The index
 * comes in the "push" extra and the text in "pushDesc", which only the 4-argument openNotice sets.
 */
public class NoticeReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "notice";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing "push" extra gives -1, which is then used as the notification id like any
        // other index.
        showNotice(context, intent.getIntExtra("push", -1), intent.getStringExtra("pushDesc"));
    }

    /**
     * Posts the notice under its index, so a later notice with the same index replaces it. A tap
     * opens UnityPlayerActivity with the index as the int "push" extra.
     */
    static void showNotice(Context context, int index, String description) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null)
            return;
        String title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        Intent open = new Intent(context, UnityPlayerActivity.class);
        open.putExtra("push", index);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The index as request code keeps a separate PendingIntent per index, and
        // FLAG_UPDATE_CURRENT refreshes its extras when one is reused. FLAG_IMMUTABLE is added
        // from API 23, where it exists; API 31 and later require a mutability flag.
        PendingIntent content = PendingIntent.getActivity(context, index, open,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        android.app.Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new android.app.Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new android.app.Notification.Builder(context);
        }
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(description == null ? "" : description)
                .setContentIntent(content)
                .setAutoCancel(true);
        manager.notify(index, builder.build());
    }
}
