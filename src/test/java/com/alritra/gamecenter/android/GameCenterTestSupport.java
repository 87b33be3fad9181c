/*
 * Base for the game-center tests, built on CoreTestSupport. Before each test it puts the
 * YDRBStatus singleton back in its starting state and clears the emulated SIM number. It then
 * gives helpers that pump Robolectric's main looper until a condition holds, take the next
 * activity the host started and run it through setup, press the dialog confirm button, and find
 * views by resource name. The looper helpers link asynchronous SDK work to the assertions: each
 * polls its condition while moving the clock forward, and fails the test if the condition never
 * becomes true.
 */
package com.alritra.gamecenter.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.alritra.gamecenter.android.third.YDRBStatus;
import com.alritra.gamesdk.CoreTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The game-center login runs on process-wide state: each test starts it as a fresh process has it
 * (no login under way, no prefetched number, every login way shown) and with no SIM number.
 */
public abstract class GameCenterTestSupport extends CoreTestSupport {

    @Before
    public void resetLoginState() {
        YDRBStatus status = YDRBStatus.getInstance();
        status.setLoginDone();
        status.setPrefetchDone();
        status.removeOneKey();
        status.setYDAndCAStatus(false);
        status.setHideGuest(false);
        status.setHideWx(false);
        // Null leaves TelephonyManager with no line number; a test that needs one must set it
        // after this runs.
        setSimNumber(null);
    }

    protected void setSimNumber(String number) {
        shadowOf(activity.getSystemService(TelephonyManager.class)).setLine1Number(number);
    }

    /** Runs the main looper (and its clock, for the screens' short delays) until done is true. */
    protected static void idleUntil(Callable<Boolean> done) throws Exception {
        // There are at most 500 rounds, each 100 ms of looper time (about 50 s of emulated clock)
        // plus 10 ms of real sleep. The sleep lets io threads finish their HTTP replies between
        // rounds.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Once the 500 rounds are spent, this check fails the test instead of letting it go on
        // quietly.
        assertEquals(true, done.call());
    }

    protected static void answered(final Answer answer) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any recorded code ends the wait, so a failure answer ends it just as a success
                // does.
                return !answer.codes.isEmpty();
            }
        });
    }

    /** The screen the game's activity opened next, started as the system would start it. */
    protected <T extends Activity> ActivityController<T> opened(Class<T> type) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        // getNextStartedActivity takes the intent that peek only looked at, so the next call to
        // opened waits for a later start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume; the idle that follows runs
        // whatever those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Accepts the dialog on top (privacy or delete confirmation). */
    protected static void confirmDialog(Activity page) {
        // The button id is resolved by name at run time, so the same call serves whichever dialog
        // was shown most recently.
        ShadowDialog.getLatestDialog().findViewById(page.getResources()
                .getIdentifier("btn_ty_sdk_privacy_confirm_ok", "id", page.getPackageName())).performClick();
    }

    protected static String uid(String loginJson) throws Exception {
        // The JSON must have the shape {"result":{"uid":...}}; if either key is missing,
        // JSONObject throws.
        return new JSONObject(loginJson).getJSONObject("result").getString("uid");
    }

    @SuppressWarnings("unchecked")
    protected static <V extends View> V view(Activity page, String id) {
        // getIdentifier gives 0 for an unknown name, findViewById then returns null, and
        // assertNotNull reports the id name as its message.
        View view = page.findViewById(page.getResources().getIdentifier(id, "id", page.getPackageName()));
        assertNotNull(id, view);
        return (V) view;
    }
}
