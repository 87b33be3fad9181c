/*
 * Robolectric tests for the static NativeManager bridge, each run against a freshly created and
 * resumed UnityPlayerActivity. The NativeManager calls take no context, so every test relies on
 * them finding the activity built in setUp, and tearDown destroys it so the next test starts over.
 * Calls that post work to the main thread are followed by idle() before their effect is read.
 * Android services are driven through their Robolectric shadows: setNetwork swaps the active
 * network, and logged() finds lines the code writes to the log, which is also how messages toward
 * Unity are checked.
 */
package com.zenbevio.csharp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVibrator;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NativeManagerTest {
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;

    @Before
    public void setUp() {
        // The default locale is fixed before the activity exists so the language and country
        // assertions do not depend on the machine running the tests.
        Locale.setDefault(Locale.US);
        // setup() takes the activity through create, start and resume, so the app's launch work
        // has run before any test body.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Destroying the activity after each test keeps state tied to it from reaching the next
        // test, which builds its own activity.
        controller.pause().stop().destroy();
    }

    private static void idle() {
        // Runs everything queued on the main looper right away; without it, posted work such as
        // the dialog, the share chooser, the clipboard write or the battery broadcast would not
        // have happened yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String tag, String line) {
        // Only a log message equal to the whole line counts; a line with extra text around it does
        // not match.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(line));
    }

    private void setNetwork(NetworkInfo info) {
        // Passing null leaves the device with no active network.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    @Test
    public void answersAppDeviceAndScreenQueries() {
        // The expected package, app name, version and SDK level are what the test build itself is
        // expected to report.
        assertEquals("com.zenbevio.csharp", NativeManager.getAppPackageName());
        assertEquals("Security", NativeManager.getAppName());
        assertEquals("1.0", NativeManager.getVersionCode());
        assertEquals(35, NativeManager.getOSSDKVersion());
        assertEquals("us", NativeManager.getSysLanguage());
        assertEquals("US", NativeManager.getNetworkCountryIso());
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // The size is width and height in pixels joined by a slash, taken from the same
        // DisplayMetrics, for example 1080/1920.
        assertEquals(dm.widthPixels + "/" + dm.heightPixels, NativeManager.getWindowSize());
        assertEquals("0/0/0/0", NativeManager.getDispalyMarginMethod());

        // Only a level extra of 42 is sent, and the answer must be that same 42.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42));
        idle();
        assertEquals(42, NativeManager.getBatteryLevel());
        // A connected Wi-Fi network is expected to count as available and to give status 1.
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NativeManager.isNetWorkAvailable());
        assertEquals(1, NativeManager.getInternetConnectionStatus());
    }

    @Test
    public void connectionStatusTellsWifiMobileAndNone() {
        // Status codes as asserted: 1 for Wi-Fi, 2 for mobile, and 0 when the network is
        // disconnected or there is none.
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(2, NativeManager.getInternetConnectionStatus());
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(0, NativeManager.getInternetConnectionStatus());
        assertFalse(NativeManager.isNetWorkAvailable());
        setNetwork(null);
        assertEquals(0, NativeManager.getInternetConnectionStatus());
    }

    @Test
    public void deviceAndUserIdsStayTheSame() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertEquals("a1b2c3d4e5f60718", NativeManager.getDeviceID());
        // ANDROID_ID changes after the first read, but the first answer must come back, so the ID
        // is expected to be kept from the first call.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "ffffffffffffffff");
        assertEquals("a1b2c3d4e5f60718", NativeManager.getDeviceID());

        String user = NativeManager.getUserID();
        // The user ID must be 32 lowercase hex characters and stay the same on a second call.
        assertTrue(user.matches("[0-9a-f]{32}"));
        assertEquals(user, NativeManager.getUserID());
    }

    @Test
    public void theBrokenAndroidIdGivesAStoredRandomId() {
        // For this particular ANDROID_ID the test expects some other 16-character ID of digits and
        // lowercase letters, which must come back unchanged on a later call.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        String id = NativeManager.getDeviceID();
        assertTrue(id.matches("[0-9a-z]{16}"));
        assertNotEquals("9774d56d682e549c", id);
        assertEquals(id, NativeManager.getDeviceID());
    }

    @Test
    public void opensDialogUrlMailShareQqAndClipboard() {
        // The dialog is shown through posted work, so the looper is idled before the latest dialog
        // is read.
        NativeManager.showAlertDialog("Title", "Body");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Body", shadowOf(dialog).getMessage().toString());

        // Opening a URL must start an ACTION_VIEW intent with the URL as its data.
        NativeManager.openURL("http://127.0.0.1:18080/news");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:18080/news", view.getDataString());

        NativeManager.sendMail("a@b.c", "Subject", "Text");
        // The mail intent is started inside a chooser, so the actual intent is taken from
        // EXTRA_INTENT; its data must be mailto: followed by the address.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:a@b.c", mail.getDataString());
        assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Sharing is also chooser-wrapped and posted; the wrapped intent must be plain text
        // carrying the URL as EXTRA_TEXT.
        NativeManager.shareToFriends("http://127.0.0.1/s", "Share", "Pick", "");
        idle();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("http://127.0.0.1/s", share.getStringExtra(Intent.EXTRA_TEXT));

        // joinQQGroup must return true, and the started URI must end with the key as a
        // percent-encoded "&k=key1" parameter.
        assertTrue(NativeManager.joinQQGroup("key1"));
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("%26k%3Dkey1"));

        // The clipboard write is posted, so the looper runs before the primary clip is read.
        NativeManager.CopyClipboardByText("copied");
        idle();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void vibratesForTheAskedTimeOrEffect() {
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        // vibrate(30) must vibrate for exactly 30 milliseconds.
        NativeManager.vibrate(30);
        assertEquals(30, shadowOf(vibrator).getMilliseconds());
        // Robolectric answers UNKNOWN for effect support, which counts as supported
        assertTrue(NativeManager.IsVibrationSupported());
        // The shadow is reset between calls so isVibrating reflects only the next call; for
        // DeviceVibrator and DebugDeviceVibrator only the start of a vibration is checked, not
        // what their arguments mean.
        ShadowVibrator.reset();
        NativeManager.DeviceVibrator(5);
        assertTrue(shadowOf(vibrator).isVibrating());
        ShadowVibrator.reset();
        NativeManager.DebugDeviceVibrator(2, 0.25f, 0.5f);
        assertTrue(shadowOf(vibrator).isVibrating());

        ShadowVibrator.reset();
        // With no vibrator on the device, neither vibrate nor DeviceVibrator may start a
        // vibration.
        shadowOf(vibrator).setHasVibrator(false);
        NativeManager.vibrate(80);
        NativeManager.DeviceVibrator(1);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void crashReportsReachTheStartedBugly() {
        // The Bugly app ID must already be set when the test begins, so crash reporting is
        // expected to have been started during the activity's launch.
        assertEquals("0a1b2c3d4e", CrashReport.getAppID());
        NativeManager.setCrashUserId("u1");
        NativeManager.setCrashString("level", "12");
        NativeManager.setCrashBool("paid", true);
        NativeManager.reportCrash("lua error", "stack traceback:\n[C]: in ?\nmain.lua:3");
        assertEquals("u1", CrashReport.getUserId());
        assertEquals("12", CrashReport.getUserData(activity, "level"));
        assertEquals("true", CrashReport.getUserData(activity, "paid"));
        // Setting the crash user ID also sends this exact line toward Unity, read back from the
        // log under tag Unity.
        assertTrue(logged("Unity", "SDKMessenger.TestCallback(lxz--setCrashUserId:u1)"));
        // An empty argument to DebugCode1 is expected to throw ArrayIndexOutOfBoundsException.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> NativeManager.DebugCode1(""));
    }

    @Test
    public void signatureMd5AndHookCheck() throws Exception {
        Signature signature = new Signature("30820122300d");
        // The app's package info gets this single signature, so the code under test reads it back
        // from the package manager.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[]{signature};
        // Expected value: MD5 of the signature's char string followed by the text getVertical,
        // encoded as UTF-8; %032x pads the hex with leading zeros to 32 characters.
        byte[] md5 = MessageDigest.getInstance("MD5").digest((signature.toCharsString() + "getVertical").getBytes("UTF-8"));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), NativeManager.getVertical());

        // isVertical must be false until a package named org.lsposed.manager is installed, then
        // true.
        assertFalse(NativeManager.isVertical());
        PackageInfo lsposed = new PackageInfo();
        lsposed.packageName = "org.lsposed.manager";
        shadowOf(activity.getPackageManager()).installPackage(lsposed);
        assertTrue(NativeManager.isVertical());
    }

    @Test
    public void faqAndConversationDataBecomeMaps() {
        NativeManager.ShowFAQs("{\"tag\":\"pay\"}");
        NativeManager.ShowConversation("[\"vip\"]");
        // An object becomes a map and an array becomes a map keyed by index, so ["vip"] is logged
        // as {0=vip}.
        assertTrue(logged("lxz", "ShowFAQs: 2:{tag=pay}"));
        assertTrue(logged("lxz", "ShowConversation: 2:{0=vip}"));
    }

    @Test
    public void jsonToMapKeepsScalarsAsTextAndDropsEmptyOrBadInput() {
        // Surrounding spaces are tolerated; the nested array becomes a map keyed 0 and 1, the null
        // value is kept, and the empty object under e is left out of the result.
        HashMap<String, Object> map = NativeManager.jsonToMap(" {\"a\":[1,{\"b\":null}],\"e\":{},\"n\":2} ");
        assertEquals("{a={0=1, 1={b=null}}, n=2}", map.toString());
        // Text that is not JSON gives an empty map, while blank, null or truncated input gives
        // null.
        assertEquals(0, NativeManager.jsonToMap("plain").size());
        assertNull(NativeManager.jsonToMap("  "));
        assertNull(NativeManager.jsonToMap(null));
        assertNull(NativeManager.jsonToMap("{\"a\":"));
    }
}
