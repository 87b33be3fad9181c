/*
 * Robolectric tests for what UnityPlayerActivity shows at launch, how it passes notice indexes to
 * Unity, and how Unity starts and stops the launch animation. launch() builds and resumes the
 * activity with the given intent (null for a plain launch), and tearDown destroys it. idle(ms)
 * moves the main looper's clock forward so that timed fades and removals finish. fromUnityThread
 * makes a call from a separate thread, waits for it, and then runs whatever that call posted to
 * the main thread. sentToUnity finds a line sent toward Unity, read back from the log under tag
 * Unity.
 */
package com.zenbevio.csharp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritra.gamesdk.api.SDKWrapper;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    private ActivityController<UnityPlayerActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private UnityPlayerActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup();
        return controller.get();
    }

    private static void idle(long ms) {
        // Advances the looper clock by ms and runs every message that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void fromUnityThread(Runnable call) throws InterruptedException {
        Thread unity = new Thread(call);
        unity.start();
        // Joining first makes sure everything the call posts is queued before the looper runs it.
        unity.join();
        idle(0);
    }

    private static boolean sentToUnity(String line) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.equals(line)) return true;
        }
        return false;
    }

    @Test
    public void launchShowsUnityWithMaskAndFadesTheSplashOnFirstFocus() {
        UnityPlayerActivity activity = launch(null);
        UnityPlayer player = activity.mUnityPlayer;
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The Unity player is the first child of the content view, and a 10-pixel-wide mask image
        // sits above it as the second child.
        assertSame(player, content.getChildAt(0));
        assertEquals("Unity", ((TextView) player.getChildAt(0)).getText().toString());
        ImageView mask = (ImageView) content.getChildAt(1);
        assertEquals(10, mask.getLayoutParams().width);
        // The static app field must point to the activity that was just launched.
        assertSame(activity, UnityPlayerActivity.app);
        // GameApplication and UnityInterface have handed the app and the activity to the SDK
        assertSame(activity.getApplication(), SDKWrapper.getInstance().getApplication());
        assertSame(activity, SDKWrapper.getInstance().getAct());

        controller.windowFocusChanged(true);
        // the background and the one ty_sdk_splash_drawable_0 image have faded in
        assertEquals(3, player.getChildCount());
        // After 1200 ms both faded-in views must be fully opaque.
        idle(1200);
        assertEquals(1f, player.getChildAt(1).getAlpha(), 0f);
        assertEquals(1f, player.getChildAt(2).getAlpha(), 0f);
    }

    @Test
    public void openedFromANoticeTellsUnityTheIndex() {
        // The push value is set through a static call and would otherwise carry over from earlier
        // tests, so it is reset first.
        Notification.setPushOpenValue("-1");
        launch(new Intent(RuntimeEnvironment.getApplication(), UnityPlayerActivity.class).putExtra("push", 3));
        // An int push extra of 3 on the launch intent must be readable as the text "3".
        assertEquals("3", NativeManager.getPushOpenValue());

        // A new intent with push 5 must update the stored value and send OnPushNoticeCallBack(5)
        // to Unity.
        controller.newIntent(new Intent().putExtra("push", 5));
        assertEquals("5", Notification.getPushOpenValue());
        assertTrue(sentToUnity("SDKMessenger.OnPushNoticeCallBack(5)"));
    }

    @Test
    public void unityTurnsTheLaunchAnimationOnAndOff() throws Exception {
        UnityPlayer player = launch(null).mUnityPlayer;
        // Called from Unity's thread, createLaunch adds two views to the player, and removeLaunch
        // takes them away again within 600 ms.
        fromUnityThread(NativeManager::createLaunch);
        assertEquals(3, player.getChildCount());

        fromUnityThread(NativeManager::removeLaunch);
        idle(600);
        assertEquals(1, player.getChildCount());
    }

    @Test
    public void launchAnimationRunsOnceAndNotAfterRemoval() throws Exception {
        UnityPlayer player = launch(null).mUnityPlayer;
        fromUnityThread(NativeManager::createLaunch);
        // Focus after createLaunch must not add a second set of views, so the count stays 3.
        controller.windowFocusChanged(true);
        assertEquals(3, player.getChildCount());

        fromUnityThread(NativeManager::removeLaunch);
        idle(600);
        // After removal, neither createLaunch nor first focus brings the animation back: only the
        // player's own child remains.
        fromUnityThread(NativeManager::createLaunch);
        controller.windowFocusChanged(true);
        assertEquals(1, player.getChildCount());
    }

    @Test
    public void onlyIntegerPushExtrasOfNewIntentsReachUnity() {
        Notification.setPushOpenValue("-1");
        // A string push extra at launch is stored as given.
        launch(new Intent(RuntimeEnvironment.getApplication(), UnityPlayerActivity.class).putExtra("push", "daily"));
        assertEquals("daily", Notification.getPushOpenValue());

        // Later intents with a string "7" or an int -1 change nothing and send no callback to
        // Unity.
        controller.newIntent(new Intent().putExtra("push", "7"));
        controller.newIntent(new Intent().putExtra("push", -1));
        assertEquals("daily", Notification.getPushOpenValue());
        assertTrue(ShadowLog.getLogsForTag("Unity").stream().noneMatch(l -> l.msg.contains("OnPushNoticeCallBack")));
    }
}
