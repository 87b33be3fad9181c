/*
 * Makes the WeChat SDK find WeChat installed and lets tests see and answer its traffic. install
 * reads the expected signature reflectively from WXApiImplComm and registers a com.tencent.mm
 * package carrying it. lastRequest drains the app's started activities and keeps the extras of the
 * last one aimed at that package, so each call consumes everything started since the previous
 * call. send has the SDK's MMessageActV2 build the intent as if WeChat had sent it, then creates
 * the entry activity with that intent.
 */
package com.alritra.main.wxapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Stands in for the WeChat app: a com.tencent.mm package with the signature the WeChat SDK checks,
 * which reads the requests the app starts and answers through the app's entry activities with
 * intents built by the SDK's own sender.
 */
public final class FakeWeChat {
    static final String PACKAGE = "com.tencent.mm";

    public static void install() throws Exception {
        // The signature string is read from the SDK instead of being copied, so it always matches
        // what the SDK holds.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                PACKAGE + ".plugin.base.stub.WXPayEntryActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * The extras of the last request the app sent to WeChat since the previous call, else null.
     */
    static Bundle lastRequest() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle last = null;
        Intent intent;
        // getNextStartedActivity removes each intent, so intents to other packages are dropped as
        // well.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && PACKAGE.equals(intent.getComponent().getPackageName())) {
                last = intent.getExtras();
            }
        }
        return last;
    }

    /**
     * Sends a request or response, written into message by its toBundle, to an entry activity.
     */
    public static void send(Class<? extends Activity> entry, Bundle message) {
        Application app = RuntimeEnvironment.getApplication();
        message.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp";
        args.bundle = message;
        args.launchMode = 0;
        final Intent[] sent = new Intent[1];
        // The wrapper reports com.tencent.mm as its package to MMessageActV2 and keeps the intent
        // in sent[0] instead of starting it.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return PACKAGE;
            }

            @Override
            public void startActivity(Intent intent) {
                sent[0] = intent;
            }
        }, args);
        // The entry activity is created directly with the captured intent, which never enters the
        // started-activity queue, so lastRequest never sees it.
        Robolectric.buildActivity(entry, sent[0]).create();
    }
}
