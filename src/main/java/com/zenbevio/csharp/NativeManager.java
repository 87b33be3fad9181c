/*
 * Static methods exposed for the Unity side that reach Android services: app and device details,
 * dialogs, mail and share intents, crash reporting, battery level, vibration and JSON parsing.
 * Many of them go through the activity held in UnityPlayerActivity.app, so that field must be set
 * before they run, and UI work is posted with runOnUiThread. Shared state lives in three places:
 * the device ID cached in SharedPreferences, the battery level written by the receiver that
 * initBattery registers, and a per-effect vibration support cache filled lazily by
 * IsVibrationSupported, DeviceVibrator and DebugDeviceVibrator. Failures mostly come back as empty
 * strings, false or log lines rather than thrown exceptions.
 */
package com.zenbevio.csharp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.plugin.analytics.AnalyticsControl;
import com.plugins.lib.base.DisplayMarginSize;
import com.plugins.lib.base.HookInspect;
import com.plugins.lib.base.NotchUtils;
import com.plugins.lib.base.SharedPreferencesUtils;
import com.plugins.lib.base.Tools;
import com.tencent.bugly.crashreport.CrashReport;
import com.zenbevio.utils.PSNative;
import com.zenbevio.utils.PSNetwork;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeManager {
    /**
     * Holds the last ID resolved by getDeviceID; it is overwritten on every call and read nowhere
     * else.
     */
    private static String device_id;

    public static void showAlertDialog(final String title, final String content) {
        // The dialog is built inside a Runnable posted to the UI thread, so this method can be
        // called from any thread and returns before the dialog is shown.
        UnityPlayerActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayerActivity.app);
                builder.setTitle(title);
                builder.setMessage(content);
                // The listener does nothing; pressing OK only dismisses the dialog, which an
                // AlertDialog button does by default.
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

    }

    public static String getAppPackageName(){
        return UnityPlayerActivity.app.getPackageName();
    }

    /**
     * Returns the label the package manager resolves for the application, or an empty string if
     * any exception is thrown along the way.
     */
    public static String getAppName() {
        try {
            ApplicationInfo applicationInfo = UnityPlayerActivity.app.getApplicationInfo();
            CharSequence appName = applicationInfo.loadLabel(UnityPlayerActivity.app.getPackageManager());
            return appName.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * On API 26 and 27 (O up to, but not including, P) the brand-specific lookup below is used; on
     * every other level NotchUtils.getDisplayMargin supplies the string.
     */
    public static String getDispalyMarginMethod() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return getDisplayMarginSize(UnityPlayerActivity.app);
        } else {
            return NotchUtils.getDisplayMargin(UnityPlayerActivity.app);
        }
    }

    /**
     * Starts from a fresh DisplayMarginSize and replaces it only when the device's brand matches a
     * known case and NotchUtils reports a notch, so other brands get the fresh object's values.
     */
    private static String getDisplayMarginSize(Activity app) {
        DisplayMarginSize displayMarginSize = new DisplayMarginSize();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            String brand = Build.BRAND;
            // The brand is lowercased with Locale.ROOT, so values such as "HUAWEI" or "Xiaomi"
            // still match these cases whatever the default locale is.
            switch (brand.toLowerCase(Locale.ROOT)) {
                case "huawei":
                    if (NotchUtils.hasNotchAtEMUI(app)) {
                        displayMarginSize = NotchUtils.getNotchSizeAtEMUI(app);
                    }
                    break;

                case "xiaomi":
                    if (NotchUtils.hasNotchAtMIUI(app)) {
                        displayMarginSize = NotchUtils.getNotchSizeAtMIUI(app);
                    }
                    break;

                case "vivo":
                    if (NotchUtils.hasNotchAtVIVO(app)) {
                        displayMarginSize = NotchUtils.getNotchSizeAtVIVO(app);
                    }
                    break;

                case "oppo":
                    if (NotchUtils.hasNotchAtOPPO(app)) {
                        displayMarginSize = NotchUtils.getNotchSizeAtOPPO(app);
                    }
                    break;
            }
        }
        // The result has the form "top/left/bottom/right", four values joined by slashes.
        return displayMarginSize.getTop() + "/" + displayMarginSize.getLeft() + "/" + displayMarginSize.getBootom() + "/" + displayMarginSize.getRight();
    }

    /**
     * Returns the package's versionName string, not its integer version code, and an empty string
     * if the package cannot be found.
     */
    public static String getVersionCode(){
        try {
            PackageManager packageManager = UnityPlayerActivity.app.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(UnityPlayerActivity.app.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Analytics
     */
    //SDK初始化
    public static void initSDK(){
        AnalyticsControl.initTGA();
        Log.i("lxz--Unity-java--","initSDK");
    }

    public static void setPushStatus(boolean bPush) {
    }

    public static void completedTutorial() {
    }

    public static void setNativeCall() {

    }

    public static void activatedApp() {

    }


    /**
     * PSNativeManager
     */
    //获取系统版本
    public static String getOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    //获取系统版本号
    public static int getOSSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    //打开地址
    public static void openURL(String url) {
        PSNative.openURL(url);
    }

    /**
     * Lookup order: the value cached under "ANDROID_ID" in the "app_data" preferences, then the
     * system Settings.Secure.ANDROID_ID, then a random 16-character string. Whichever source
     * supplies the value, it is written back to the cache, so later calls return the same ID.
     */
    public static String getDeviceID() {
        SharedPreferencesUtils appData = new SharedPreferencesUtils(UnityPlayerActivity.app, "app_data");
        device_id = appData.get("ANDROID_ID", "");
        if (TextUtils.isEmpty(device_id)) {
            String androidId = Settings.Secure.getString(UnityPlayerActivity.app.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A system ID equal to this fixed value is not accepted and not cached, which leaves
            // device_id empty so that the random fallback below runs.
            if (!TextUtils.equals(androidId, "9774d56d682e549c")) {
                device_id = androidId;
                appData.put("ANDROID_ID", device_id).apply();
            }
        }
        // Reached when nothing was cached and the system ID was empty or rejected.
        if (TextUtils.isEmpty(device_id)) {
            device_id = randomString(16);
            appData.put("ANDROID_ID", device_id).apply();
        }
        return device_id;
    }

    /**
     * Builds a string of exactly length characters drawn from 0-9 and a-z; for example, draws of 7
     * and 12 append "7" and "c". A length of 0 gives an empty string.
     */
    private static String randomString(int length) {
        StringBuilder sb = new StringBuilder();
        int digit = 0;
        for (int i = 0; i < length; i++) {
            // Math.random() is below 1, so digit is always in 0..35.
            digit = (int) (Math.random() * 36);
            if (digit < 10) {
                sb.append(digit);
            } else {
                // 97 is 'a', so digit 10 gives 'a' and digit 35 gives 'z'.
                char c = (char) (97 + digit - 10);
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the analytics user distinct ID, while getUserID below returns PSNative.getOpenUDID,
     * despite the names.
     */
    public static String getOpenUDID() {
        return AnalyticsControl.getUserDistinctId();
    }

    public static String getUserID() {
        return PSNative.getOpenUDID();
    }

    //发送邮件
    public static void sendMail(String attach, String subject, String body) {
        try {
            // The attach argument becomes the recipient of a mailto: URI. ACTION_SENDTO with that
            // URI limits the chooser to mail apps, and any exception, such as no app handling the
            // intent, is swallowed.
            Uri uri = Uri.parse("mailto:" + attach);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            UnityPlayerActivity.app.startActivity(Intent.createChooser(intent, ""));
        } catch (Exception e) {
        }
    }

    /**
     * Returns whatever HookInspect.isHooked reports for the current activity.
     */
    public static boolean isVertical() {
        return HookInspect.isHooked(UnityPlayerActivity.app);
    }

    public static String getVertical() {
        try {
            // Takes the first signing signature's character form, appends the fixed suffix
            // "getVertical" and returns its MD5 from Tools.getMD5; a missing package yields an
            // empty string.
            String sign0 = UnityPlayerActivity.app.getPackageManager().getPackageInfo(UnityPlayerActivity.app.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toCharsString();
            return Tools.getMD5(sign0 + "getVertical");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }


    /**
     * Copies a file byte for byte. If the source does not exist, nothing happens and the
     * destination is left untouched, so callers check the destination themselves, as
     * shareToFriends does.
     */
    public static void copyFile(String srcPath, String desPath) {
        try {
            File file = new File(srcPath);
            if (file.exists()) {
                // Try-with-resources closes both streams even when a read or write fails.
                // FileOutputStream creates or truncates the destination before any copying starts.
                try (InputStream in = new FileInputStream(srcPath);
                     FileOutputStream out = new FileOutputStream(desPath)) {
                    // Copies in 1444-byte chunks; each write uses the count that read returned, so
                    // a short final chunk is not padded. read returns -1 only at end of file.
                    byte[] buffer = new byte[1444];
                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                    }
                }
            }

        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    /* 分享到各个APP */
    public static void shareToFriends(final String url, final String title, final String dialogTitle, final String image) {
        UnityPlayerActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // A null or empty image path sends plain text carrying the URL and title as
                    // extras.
                    if (image == null || image.equals("")) {
                        sendIntent.setType("text/plain");
                    } else {
                        // The image is copied to share.png at the root of external storage. An
                        // earlier share's copy is deleted first, so it is never sent instead.
                        File file = new File(Environment.getExternalStorageDirectory() + "/share.png");
                        file.delete();
                        copyFile(image, file.getPath());
                        // The image is attached only if the copy really produced a regular file;
                        // otherwise the intent carries only the text extras.
                        if (file.exists() && file.isFile()) {
                            sendIntent.setType("image/png");
                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        }
                    }
                    UnityPlayerActivity.app.startActivity(Intent.createChooser(sendIntent, dialogTitle));
                } catch (Exception e) {
                }
            }
        });


    }

    /**
     * Maps en-US to "us" and zh-CN to "zhs". Every other locale returns its bare language code, so
     * en-GB gives "en" and zh-TW gives "zh".
     */
    public static String getSysLanguage() {
        String lan = Locale.getDefault().getLanguage();
        if (lan.equals("en")) {
            String country = Locale.getDefault().getCountry();
            System.out.println("getLanguage:country::" + country);
            if (country.equals("US")) {
                lan = "us";
            }
        } else if (lan.equals("zh")) {
            String country = Locale.getDefault().getCountry();
            System.out.println("getLanguage:country:zh:" + country);
            if (country.equals("CN")) {
                lan = "zhs";
            }
        }
        System.out.println("getLanguage:lan::" + lan);
        return lan;
    }

    /**
     * Unlike getSysLanguage, returns the default locale's language code with no country mapping.
     */
    public static String GetRealSysLanguage() {
        String lan = Locale.getDefault().getLanguage();
        System.out.println("getLanguage:lan::" + lan);
        return lan;
    }

    /**
     * firstInstallTime is in milliseconds since the epoch and is returned as a decimal string, or
     * as an empty string on any exception.
     */
    public static String getAppInstallTime(){
        try {
            PackageManager manager = UnityPlayerActivity.app.getPackageManager();
            PackageInfo info = manager.getPackageInfo(UnityPlayerActivity.app.getPackageName(), 0);
            return String.valueOf(info.firstInstallTime);
        } catch (Exception e) {
            e.printStackTrace();
            return "" ;
        }
    }

    /**
     * Produces "BRAND-MODEL", for example the brand and model joined by one hyphen.
     */
    public static String getDeviceModel() {
        try {
            return android.os.Build.BRAND + "-" + android.os.Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getDeviceOSVersion() {
        try {
            return String.valueOf(Build.VERSION.RELEASE);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getNetworkCountryIso () {
        try {
            return String.valueOf(Tools.getSysCountry());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    //获取推送的notification
    public static String getPushOpenValue() {
        return Notification.getPushOpenValue();
    }

    //在logcat里打印c#日志
    public static void logToNative(String msg){
        Log.e("logToNative",msg);
    }

    /**
     * The key is appended to an already URL-encoded query inside a custom-scheme URI, so it goes
     * in as given. The method returns true once startActivity accepts the intent and false when it
     * throws, for example when no app handles that scheme.
     */
    public static boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));

        try {
            UnityPlayerActivity.app.startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }

    public static void vibrate(int milliseconds) {
        PSNative.vibrate(milliseconds);
    }

    public static void rated() {

    }


    public static int getInternetConnectionStatus() {
        return PSNetwork.getInternetConnectionStatus();
    }

    /**
     * Sends a message to the Unity object "SDKMessenger", method "TestCallback", before handing
     * the ID to CrashReport.
     */
    public static void setCrashUserId(String id){
        UnityPlayer.UnitySendMessage("SDKMessenger", "TestCallback", "lxz--setCrashUserId:"+id);
        CrashReport.setUserId(id);
    }

    public static void setCrashBool(String key, boolean value){
        // The crash reporter's user data stores strings, so the boolean is passed as "true" or
        // "false".
        CrashReport.putUserData(UnityPlayerActivity.app, key, value?"true":"false");
    }

    public static void setCrashString(String key, String value){
        UnityPlayer.UnitySendMessage("SDKMessenger", "TestCallback", "lxz--setCrashString:"+key+":"+value);
        CrashReport.putUserData(UnityPlayerActivity.app, key, value);
    }

    /**
     * Turns a text stack into a Throwable whose message is desc and posts it to CrashReport as a
     * caught exception. Any failure, including a null stack, is logged rather than thrown.
     */
    public static void reportCrash(String desc, String stack){
        try {
            int lineNo = stack.length();
            stack = stack.replace("stack traceback:\n", "");
            String[] lines = stack.split("\n");
            StackTraceElement[] traces = new StackTraceElement[lines.length < 1 ? 1 : lines.length];
            for (int i = 0; i < lines.length; i++) {
                // Each text line becomes the frame's file name, and its class and method names are
                // left empty.
                traces[i] = new StackTraceElement("", "", lines[i], lineNo);
            }
            Throwable e = new Throwable(desc);
            e.setStackTrace(traces);
            CrashReport.postCatchedException(e);
        } catch (Exception e) {
            Log.e("reportCrash", e.toString());
        }
    }

    /**
     * Written by the battery receiver that initBattery registers, and read by getBatteryLevel; it
     * stays 0 until the first broadcast arrives.
     */
    public static int batteryLevel;

    public static void initBattery() {
        // One receiver per activity, which unregisters it when destroyed.
        if (UnityPlayerActivity.app.batteryReceiver != null)
            return;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Stores the raw EXTRA_LEVEL value, not scaled against EXTRA_SCALE, and 0 when the
                // extra is missing.
                batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // The receiver is stored on the activity before registration, so any later call returns at
        // the guard above.
        UnityPlayerActivity.app.batteryReceiver = receiver;
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
        // straight away rather than waiting for the next change.
        UnityPlayerActivity.app.registerReceiver(receiver, filter);
    }

    public static int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * Returns with only a log line when the activity is not set yet. Otherwise the activity's
     * createLaunch runs on the UI thread.
     */
    public static void createLaunch() {
        if (UnityPlayerActivity.app == null) {
            Log.i("lxz", "createLaunch: app is null");
            return;
        }
        UnityPlayerActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("lxz", "createLaunch: executing on main thread");
                UnityPlayerActivity.app.createLaunch();
            }
        });
    }

    /**
     * Unlike createLaunch, this calls the activity straight away on the calling thread.
     */
    public static void removeLaunch() {
        Log.i("lxz", "removeLaunch: ");
        UnityPlayerActivity.app.removeLaunch();
    }

    public static void CopyClipboardByText(String content) {
        PSNative.copyClipboardByText(content);
    }

    public static void ShowFAQs(String filters) {
        try {
            Log.i("lxz", "ShowFAQs: 1:" + filters);
            // Only parsing and logging happen here. Bad JSON makes filtersMap null and does not
            // throw.
            HashMap<String, Object> filtersMap = jsonToMap(filters);
            Log.i("lxz", "ShowFAQs: 2:" + filtersMap);
        } catch (Exception e) {
            Log.i("lxz", "ShowFAQs: 异常:", e);
        }
    }

    public static void ShowConversation(String customData) {
        try {
            Log.i("lxz", "ShowConversation: 1:" + customData);
            // As in ShowFAQs, the data is only parsed and logged here.
            HashMap<String, Object> customDataMap = jsonToMap(customData);
            Log.i("lxz", "ShowConversation: 2:" + customDataMap);
        } catch (Exception e) {
            Log.i("lxz", "ShowConversation: 异常:", e);
        }
    }

    //返回屏幕分辨率
    public static String getWindowSize() {
        // Formats the size from Tools.getWindowSize as "width/height".
        return Tools.getWindowSize(UnityPlayerActivity.app).width + "/" + Tools.getWindowSize(UnityPlayerActivity.app).height;
    }

    //屏幕高度（dp）
    public static String getDeviceScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        UnityPlayerActivity.app.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Converts pixels to dp and rounds half up by adding 0.5 before truncating. For example,
        // 2340 px at density 3.0 gives 780, and 1920 px at 2.625 gives 731.43 + 0.5, which becomes
        // 731.
        return (int) (dm.heightPixels / dm.density + 0.5f) + "";
    }

    public static boolean isNetWorkAvailable() {
        return Tools.isNetworkAvailable(UnityPlayerActivity.app);
    }

    /**
     * Whole seconds since boot, sleep time included, truncated; 12,345,678 ms gives 12345.
     */
    public static long getSystemTickCount()
    {
        return SystemClock.elapsedRealtime() / 1000;
    }


    public static void openCrossPromotion(String bottomName, String bottomIcon) {

    }

    public static void RequestUpdateUnreadConversationNum() {

    }

    /**
     * Support results keyed by predefined effect ID, shared by the three vibration methods and
     * kept for the life of the process. An entry is true only when it was queried on API 30 (R) or
     * later and the answer was YES or UNKNOWN.
     */
    private static Map<Integer,Boolean> vEffectSupports = new HashMap<>();
    /**
     * The effects that must all be supported before IsVibrationSupported returns true.
     */
    private static int[] vEffectUseTypes = new int[]{VibrationEffect.EFFECT_TICK, VibrationEffect.EFFECT_HEAVY_CLICK};

    public static boolean IsVibrationSupported() {
        Vibrator vibrator = (Vibrator) UnityPlayerActivity.app.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // Below API 26 (O), or with no vibrator, the cache is not filled, and the loop below
        // returns false unless earlier calls cached true values.
        if (vibrator != null && vibrator.hasVibrator() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            for (int j = 0; j < vEffectUseTypes.length; j++) {
                if(!vEffectSupports.containsKey(vEffectUseTypes[j])){
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                        Log.i("zxy", "DeviceVibrateSupportRequest： Lv：" + vEffectUseTypes[j]+" Result： "+(vibrator.areAllEffectsSupported(vEffectUseTypes[j])));
                        // Only a support answer of NO marks the effect as unsupported; UNKNOWN is
                        // treated as supported.
                        boolean result = vibrator.areAllEffectsSupported(vEffectUseTypes[j]) == Vibrator.VIBRATION_EFFECT_SUPPORT_YES ||
                                vibrator.areAllEffectsSupported(vEffectUseTypes[j]) == Vibrator.VIBRATION_EFFECT_SUPPORT_UNKNOWN;
                        vEffectSupports.put(vEffectUseTypes[j],result);
                    }else{
                        vEffectSupports.put(vEffectUseTypes[j],false);
                    }
                }
            }
        }

        // 所有档位都支持才返回true，已缓存的结果也参与判断
        for (int j = 0; j < vEffectUseTypes.length; j++) {
            // Walks the effects in order: the first one missing from the cache or cached false
            // returns false, and true is returned only after the last one passes.
            if(vEffectSupports.containsKey(vEffectUseTypes[j]) && Boolean.TRUE.equals(vEffectSupports.get(vEffectUseTypes[j]))){
                if (j == vEffectUseTypes.length - 1) {
                    Log.i("zxy", " DeviceVibrateSupportAll");
                    return true;
                }
            }else {
                Log.i("zxy", " DeviceVibrateDoNotSupport："+vEffectUseTypes[j]);
                return false;
            }
        }
        return false;
    }


    /**
     * type is used directly as a predefined VibrationEffect ID, so its cache entry is the same one
     * IsVibrationSupported fills for that ID.
     */
    public static void DeviceVibrator(int type) {
        // Get instance of Vibrator from current Context
        Vibrator unityVibrator = (Vibrator) UnityPlayerActivity.app.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        if (unityVibrator == null || !unityVibrator.hasVibrator()) {
            return;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if (!vEffectSupports.containsKey(type)) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                    Log.i("zxy", " DeviceVibrateSupportRequest： Lv：" + type+" Result： "+(unityVibrator.areAllEffectsSupported(type)));
                    boolean result = unityVibrator.areAllEffectsSupported(type) == Vibrator.VIBRATION_EFFECT_SUPPORT_YES ||
                            unityVibrator.areAllEffectsSupported(type) == Vibrator.VIBRATION_EFFECT_SUPPORT_UNKNOWN;
                    vEffectSupports.put(type,result);
                }else{
                    vEffectSupports.put(type,false);
                }

            }
            // A predefined effect plays only on API 29 (Q) or later with a cached true entry.
            // Because true entries are cached only from API 30 on, API 26 to 29 always take the
            // one-shot fallback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Boolean.TRUE.equals(vEffectSupports.get(type))) {
                unityVibrator.vibrate(VibrationEffect.createPredefined(type));
            } else {
                // The fallback is a 1 ms pulse whose amplitude grows with type: 0-1 use 100, 2-3
                // use 200, and anything else uses the maximum of 255.
                switch (type) {
                    case 0:
                    case 1:
                        unityVibrator.vibrate(VibrationEffect.createOneShot(1, 100));
                        break;
                    case 2:
                    case 3:
                        unityVibrator.vibrate(VibrationEffect.createOneShot(1, 200));
                        break;
                    case 4:
                    case 5:
                        unityVibrator.vibrate(VibrationEffect.createOneShot(1, 255));
                        break;
                    default:
                        unityVibrator.vibrate(VibrationEffect.createOneShot(1, 255));
                        break;
                }
            }

        }else{
            // Below API 26 there are no amplitude controls, so only the duration varies: type 3
            // vibrates for 100 ms and every other type for 40 ms.
            switch (type) {
                case 0:
                case 1:
                    unityVibrator.vibrate(40);
                    break;
                case 2:
                    unityVibrator.vibrate(40);
                    break;
                case 3:
                    unityVibrator.vibrate(100);
                    break;
                case 4:
                    unityVibrator.vibrate(40);
                    break;
                case 5:
                    unityVibrator.vibrate(40);
                    break;
                default:
                    unityVibrator.vibrate(40);
                    break;
            }

        }
    }

    public static void showFirebaseADPN() {
    }

    // 测试震动函数
    public static void DebugDeviceVibrator(int type, float duration,float strength) {
        // Get instance of Vibrator from current Context
        Vibrator unityVibrator = (Vibrator) UnityPlayerActivity.app.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        Log.i("zxy", " 震动支持查询返回结果  档位：" + type+" 结果： "+unityVibrator.hasVibrator());

        if (unityVibrator == null || !unityVibrator.hasVibrator()) {
            return;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

            if (!vEffectSupports.containsKey(type)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Log.i("zxy", " 震动支持查询返回结果2： 档位：" + type+" 结果： "+unityVibrator.areAllEffectsSupported(type));
                    boolean result = unityVibrator.areAllEffectsSupported(type) == Vibrator.VIBRATION_EFFECT_SUPPORT_YES ||
                            unityVibrator.areAllEffectsSupported(type) == Vibrator.VIBRATION_EFFECT_SUPPORT_UNKNOWN;
                    Log.i("zxy", " 震动支持查询返回结果3：" + result);
                    vEffectSupports.put(type,result);
                }else{
                    vEffectSupports.put(type,false);
                }

            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Boolean.TRUE.equals(vEffectSupports.get(type))) {
                unityVibrator.vibrate(VibrationEffect.createPredefined(type));
            } else {
                // strength is scaled from 0..1 to an amplitude and duration from seconds to
                // milliseconds; for example, strength 0.5 and duration 0.05 give amplitude 127 and
                // 50 ms. createOneShot rejects a duration of 0 or less, and an amplitude outside
                // 1..255 other than DEFAULT_AMPLITUDE.
                int amplitude = (int) ( strength* 255);
                long durationMillis = (long) (duration * 1000);

                Log.i("zxy", " 旧版震动参数："+ amplitude+" "+durationMillis);
                unityVibrator.vibrate(VibrationEffect.createOneShot(durationMillis, amplitude));
            }
        }

    }


    /**
     * Converts JSON text into nested HashMaps. A null or blank input returns null, malformed JSON
     * returns null, and text starting with anything other than [ or { returns an empty map.
     */
    static HashMap<String, Object> jsonToMap(String json) {
        if (json == null) {
            Log.i("lxz", "jsonToMap: return - null");
            return null;
        }
        json = json.trim();
        if (json.isEmpty()) {
            Log.i("lxz", "jsonToMap: return - isEmpty()");
            return null;
        }
        HashMap<String, Object> map = new HashMap();
        try {
            // Array elements are keyed by their index as strings, "0", "1" and so on.
            if (json.charAt(0) == '[') {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Object value = jsonArray.get(i);
                    if (value instanceof JSONArray || value instanceof JSONObject) {
                        json = value.toString().trim();
                        HashMap<String, Object> nested = jsonToMap(json);
                        // Nested arrays or objects that convert to an empty map are left out. For
                        // example, {"a":1,"b":[true,{}]} gives {a="1", b={0="true"}}.
                        if (nested != null && !nested.isEmpty()) {
                            map.put(i + "", nested);
                        }
                    } else {
                        map.put(i + "", jsonArray.getString(i));
                    }
                }
            } else if (json.charAt(0) == '{') {
                JSONObject jsonObject = new JSONObject(json);
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    Object v = jsonObject.get(key);
                    if (v instanceof JSONArray || v instanceof JSONObject) {
                        HashMap<String, Object> nested = jsonToMap(v.toString().trim());
                        if (nested != null && !nested.isEmpty()) {
                            map.put(key, nested);
                        }
                    } else {
                        // Scalar values are stored as trimmed strings, so the number 1 becomes "1"
                        // and a JSON null becomes the text "null".
                        map.put(key, v.toString().trim());
                    }
                }
            } else {
                Log.i("lxz-异常", "json2Map: 字符串格式错误");
            }
        } catch (JSONException e) {
            Log.i("lxz-异常", "json2Map: ", e);
            map = null;
        }
        return map;
    }

    public static String getAppChannel() {
        return "";
    }

    /**
     * Sends a marker message to Unity and then ends by throwing instead of returning.
     */
    public static void DebugCode1(String code){
        UnityPlayer.UnitySendMessage("SDKMessenger", "TestCallback", "lxz--DebugCode1");
        int[] data = new int[]{1,2,3};
        int x = data[10];
        throw new RuntimeException("Test Crash");
    }

    /**
     * Sends a marker message to Unity and returns an empty string; the code argument is not read.
     */
    public static String DebugCode2(String code){
        UnityPlayer.UnitySendMessage("SDKMessenger", "TestCallback", "lxz--DebugCode2");
        return "";
    }
}
