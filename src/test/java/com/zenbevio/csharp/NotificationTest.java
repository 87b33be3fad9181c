/*
 * Robolectric tests for local notices that are scheduled through JobScheduler and posted through
 * NotificationManager. Notification.setNotice schedules a job keyed by the notice index; runJob
 * then calls AlarmService.onStartJob directly, in place of the system running the job once its
 * delay is over. The posted notice is read back from the shadow NotificationManager: text() gives
 * its body and tap() gives the intent saved in its content PendingIntent. Each test gets its own
 * activity and tears it down afterwards.
 */
package com.zenbevio.csharp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;
    private JobScheduler jobs;
    private NotificationManager notices;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
        jobs = activity.getSystemService(JobScheduler.class);
        notices = activity.getSystemService(NotificationManager.class);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** Runs the scheduled job as the system would once its delay is over. */
    private void runJob(int id) {
        // JobParameters has no public constructor, so it is built by reflection; the argument list
        // must match the hidden constructor of the Android level Robolectric runs, or the call
        // fails. Only the job ID is filled, and its extras are empty bundles, so what gets posted
        // must come from what setNotice stored rather than from the job.
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, id), ClassParameter.from(PersistableBundle.class, new PersistableBundle()),
                ClassParameter.from(Bundle.class, new Bundle()), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null));
        // setupService creates a new AlarmService each time, so nothing carries over between runs
        // except state kept outside the service.
        Robolectric.setupService(AlarmService.class).onStartJob(params);
    }

    private String text(int id) {
        // Fails with a NullPointerException if no notice with this ID has been posted.
        return shadowOf(notices).getNotification(id).extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString();
    }

    private Intent tap(int id) {
        return shadowOf(shadowOf(notices).getNotification(id).contentIntent).getSavedIntent();
    }

    @Test
    public void scheduledNoticeShowsAndItsTapOpensTheGameWithTheIndex() {
        // Delay and index are passed as strings: "60" seconds becomes a minimum latency of 60000
        // ms, and index "3" becomes job ID 3.
        Notification.setNotice("60", "3", "text");
        JobInfo job = jobs.getPendingJob(3);
        assertEquals(60000, job.getMinLatencyMillis());
        assertEquals(AlarmService.class.getName(), job.getService().getClassName());

        runJob(3);
        assertEquals("text", text(3));
        // The title of every notice is the app name.
        assertEquals("Security", shadowOf(notices).getNotification(3).extras.getString(android.app.Notification.EXTRA_TITLE));
        assertEquals(UnityPlayerActivity.class.getName(), tap(3).getComponent().getClassName());
        // Tapping the notice must open UnityPlayerActivity with the notice index in the push
        // extra.
        assertEquals(3, tap(3).getIntExtra("push", -1));
    }

    @Test
    public void noticeIsReplacedAndCancelledByIndex() {
        Notification.setNotice("60", "4", "first");
        // Scheduling the same index again replaces the first job: one pending job remains, its
        // latency is 120 × 1000 = 120000 ms, and running it posts the second text.
        Notification.setNotice("120", "4", "second");
        assertEquals(1, jobs.getAllPendingJobs().size());
        assertEquals(120000, jobs.getPendingJob(4).getMinLatencyMillis());
        runJob(4);
        assertEquals("second", text(4));

        // Closing a notice by its index removes its pending job.
        Notification.closeNotic("4");
        assertNull(jobs.getPendingJob(4));
    }

    @Test
    public void alarmBroadcastPostsTheNoticeItCarries() {
        // The receiver posts a notice using the push extra as its ID and pushDesc as its text;
        // without pushDesc the text is empty.
        new NoticeReceiver().onReceive(activity, new Intent().putExtra("push", 7).putExtra("pushDesc", "come back"));
        new NoticeReceiver().onReceive(activity, new Intent().putExtra("push", 8));
        assertEquals("come back", text(7));
        assertEquals(7, tap(7).getIntExtra("push", -1));
        assertEquals("", text(8));
    }

    @Test
    public void pushStatusIsReportedAndOffOpensTheNotificationSettings() {
        // The push state is reported toward Unity as a logged callback line: true by default,
        // false once notifications are turned off.
        Notification.getPushStatus();
        shadowOf(notices).setNotificationsEnabled(false);
        Notification.getPushStatus();
        assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.equals("SDKMessenger.OnGetPushStateCallback(true)")));
        assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.equals("SDKMessenger.OnGetPushStateCallback(false)")));

        // Turning push off opens nothing; turning it on opens this app's notification settings
        // page.
        Notification.setPushStatus(false, "");
        assertNull(shadowOf(activity).getNextStartedActivity());
        Notification.setPushStatus(true, "");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
