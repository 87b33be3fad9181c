/*
 * Schedules and cancels delayed local notices, each keyed by a numeric index string. On API 26 and
 * up the index becomes a JobScheduler job id for AlarmService. Below that, it becomes the request
 * code of an AlarmManager broadcast to NoticeReceiver. The class also reports to Unity whether the
 * system lets the app post notifications, and can open the settings screen. It holds the
 * pushOpenValue string that the activity fills in when a notice opens the app. init must run
 * first, since most entry points read the static ctxt.
 */
package com.zenbevio.csharp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.plugins.lib.base.SharedPreferencesUtils;
import com.unity3d.player.UnityPlayer;

public class Notification {

    /**
     * 1 * 24 * 3600 * 1000 = 86,400,000 ms, one day, which still fits in int arithmetic before
     * widening to long.
     */
    public static final long NOTICE_DELAY = 1 * 24 * 3600 * 1000;

    /**
     * Set by init and read by setNotice, closeNotic and the push-status methods; clear
     * dereferences it without a null check, so init must precede setNotice and closeNotic.
     */
    public static Context ctxt;

    public static void init(Context context) {
        ctxt = context;
    }

    /**
     * Both strings must be decimal integers or parseInt throws NumberFormatException; the pending
     * notice for the index is cancelled before the new one is scheduled.
     */
    public static void setNotice(String time,String index) {
        int value = Integer.parseInt(index);
        clear(ctxt, value);
        openNotice(ctxt, time,index);
    }

    public static void setNotice(String time, String index, String description) {
        int value = Integer.parseInt(index);
        clear(ctxt, value);
        openNotice(ctxt, time, index, description);
    }
    /**
     * Takes its own context, so it works without init, and skips clear; openNotice still cancels a
     * job with the same id on API 26 and up.
     */
    public static void resetNotic(Context context,String time,String index){
        openNotice(context, time,index);
    }

    public static void closeNotic(String index)
    {
        int value = Integer.parseInt(index);
        clear(ctxt,value);
    }

    /**
     * time is in seconds: "30" becomes 30,000 ms; index serves as both job id and PendingIntent
     * request code, so one index holds at most one pending notice.
     */
    public static void openNotice(Context context, String time, String index) {
        if(context == null)
            return;
        // Multiplying by 1000L widens to long, so 3,000,000 s gives 3,000,000,000 ms instead of
        // overflowing int.
        long millis = Integer.parseInt(time)*1000L;
        int value = Integer.parseInt(index);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobScheduler jobService = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if(jobService == null)
                return;
            // Cancelling first makes a reschedule under the same id replace the earlier job.
            jobService.cancel(value);
            JobInfo.Builder builder = new JobInfo.Builder(value, new ComponentName(context.getPackageName(), AlarmService.class.getName()));
            // Equal minimum latency and override deadline make the job due at exactly millis,
            // whatever constraints are unmet.
            builder.setMinimumLatency(millis);
            builder.setOverrideDeadline(millis);
            jobService.schedule(builder.build());

        } else {
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if(alarm == null)
                return;
            Intent intent = new Intent(context, NoticeReceiver.class);
            intent.putExtra("push",value);
            // Extras take no part in PendingIntent matching, so the request code value is what
            // lets clear rebuild and cancel this same broadcast.
            PendingIntent sender = PendingIntent.getBroadcast(context,
                    value, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?PendingIntent.FLAG_IMMUTABLE:PendingIntent.FLAG_UPDATE_CURRENT);
            // RTC_WAKEUP counts wall-clock time from now and wakes the device when due.
            alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millis, sender);
        }

    }
    /**
     * Same scheduling as the three-argument form, plus a description: on API 26 and up it is saved
     * in the "NoticePushType" preferences under the index string (e.g. key "3"), below that it
     * travels as the "pushDesc" extra.
     */
    public static void openNotice(Context context, String time, String index, String description) {
        Log.i("openNotice:", "step_1");
        if(context == null)
            return;
        Log.i("openNotice:", "step_2");
        long millis = Integer.parseInt(time)*1000L;
        int value = Integer.parseInt(index);
        Log.i("openNotice:", "SDK_INT:" + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.i("openNotice:", "step_1_1");
            JobScheduler jobService = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if(jobService == null)
                return;
            Log.i("openNotice:", "step_1_2");
            SharedPreferencesUtils sharedPreferences = new SharedPreferencesUtils(context, "NoticePushType");
            sharedPreferences.put(index, description).apply();
            getPushOpenValue();
            Log.i("openNotice:", "step_1_3");
            jobService.cancel(value);
            JobInfo.Builder builder = new JobInfo.Builder(value, new ComponentName(context.getPackageName(), AlarmService.class.getName()));
            builder.setMinimumLatency(millis);
            builder.setOverrideDeadline(millis);
            jobService.schedule(builder.build());
            Log.i("openNotice:", "step_1_4");
        } else {
            Log.i("openNotice:", "step_2_1");
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if(alarm == null)
                return;
            Log.i("openNotice:", "step_2_2");
            Intent intent = new Intent(context, NoticeReceiver.class);
            intent.putExtra("push",value);
            intent.putExtra("pushDesc", description);
            Log.i("openNotice:", "step_2_3");
            // FLAG_UPDATE_CURRENT puts this description into a PendingIntent that clear left for
            // the same index.
            PendingIntent sender = PendingIntent.getBroadcast(context,
                    value, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT:PendingIntent.FLAG_UPDATE_CURRENT);
            alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millis, sender);
            Log.i("openNotice:", "step_2_4");
        }

    }

    /**
     * Cancels by job id on API 26 and up; below, rebuilds an intent that matches the scheduled one
     * by component and request code, then hands it to AlarmManager.cancel.
     */
    private static void clear(Context context, int value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobScheduler jobService = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if(jobService == null)
                return;
            jobService.cancel(value);
        } else {
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if(alarm == null)
                return;
            Intent intent = new Intent(context, NoticeReceiver.class);
            intent.putExtra("push",value);
            // Without FLAG_NO_CREATE, getBroadcast returns a PendingIntent even when none is
            // pending, so cancel runs whether or not an alarm was set.
            PendingIntent sender = PendingIntent.getBroadcast(context,
                    value, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?PendingIntent.FLAG_IMMUTABLE:PendingIntent.FLAG_UPDATE_CURRENT);
            if(sender!=null)
                alarm.cancel(sender);
        }
    }

    /**
     * "-1" means no notice opened the app; UnityPlayerActivity overwrites it from the launch
     * intent's "push" extra.
     */
    public static String pushOpenValue = "-1";
    public static String getPushOpenValue(){
        return pushOpenValue;
    }
    public static void setPushOpenValue(String value){
        pushOpenValue  = value;
    }

    /**
     * Sends the string "true" or "false" to the SDKMessenger object's OnGetPushStateCallback on
     * the Unity side.
     */
    public static void getPushStatus(){
        boolean is_notice = getPushStatusBase();
        String curStatus = is_notice ? "true" : "false";
        Log.i("robin--推送:", "新推送结果获取：" +curStatus);
        UnityPlayer.UnitySendMessage("SDKMessenger", "OnGetPushStateCallback",curStatus);
    }

    public static boolean getPushStatusBase() {
        // Starts true, so any exception from the lookup leaves the app reported as allowed to
        // notify.
        boolean is_notice = true;
        try {
            is_notice = NotificationManagerCompat.from(ctxt).areNotificationsEnabled();

        } catch (Exception ex) {

        }
        return is_notice;
    }

    /**
     * Acts only when enabling is requested and notifications are currently off; otherwise it
     * returns without opening anything.
     */
    public static void setPushStatus(boolean is_open, String type) {
        if (is_open && !getPushStatusBase()) {
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, ctxt.getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, ctxt.getApplicationInfo().uid);
                intent.putExtra("app_package", ctxt.getPackageName());
                intent.putExtra("app_uid", ctxt.getApplicationInfo().uid);
                ctxt.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();

                // If the notification-settings screen cannot be started, this falls back to the
                // app's details page, built from a package: URI.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", ctxt.getPackageName(), null));
                ctxt.startActivity(intent);
            }
        }
    }
}
