/*
 * Starts the plug-ins and fans lifecycle calls out to them. The plug-ins are built when this class
 * is first loaded, and attach and the two create calls go to that fixed list. Resume, pause,
 * configuration changes, activity results and destroy go to whatever has registered in LifeSDKs or
 * DestroySDKs, so those calls reach nobody until onApplicationCreate has run. Each plug-in call
 * sits in its own try that catches Throwable, so errors such as a missing class stay contained.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.alritra.gamecenter.android.third.AliPayEasy;
import com.alritra.gamecenter.android.thirdSDK.OaidV2SDK;
import com.alritra.gamecenter.android.thirdSDK.QuickLoginSDK;
import com.alritra.gamecenter.android.thirdSDK.SDKBase;
import com.alritra.gamecenter.android.thirdSDK.SDKDestroy;
import com.alritra.gamecenter.android.thirdSDK.SDKLife;
import com.alritra.gamecenter.android.thirdSDK.WeiXinPaySDK;
import com.alritra.gamecenter.android.thirdSDK.YiDunLoginSDK;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.GameEventData;
import com.alritra.gamesdk.util.SDKLog;

import java.util.Arrays;
import java.util.List;

/**
 * Creates the game-center plug-ins and hands them the lifecycle. Plug-ins register themselves
 * with the other managers in onApplicationCreate. A plug-in that throws is logged and skipped, so
 * the others still start.
 */
public class ThirdSDKManager {
    /**
     * Built eagerly with the class, which also constructs every plug-in in mSDKs.
     */
    private static final ThirdSDKManager sIns = new ThirdSDKManager();

    /**
     * A fixed-size list whose order is the order in which every startup call visits the plug-ins;
     * AliPayEasy is its shared instance, not a new one.
     */
    private final List<Object> mSDKs = Arrays.asList(new QuickLoginSDK(), new WeiXinPaySDK(),
            new OaidV2SDK(), new YiDunLoginSDK(), AliPayEasy.getIns());

    public static ThirdSDKManager getIns() {
        return sIns;
    }

    private ThirdSDKManager() {
    }

    /**
     * A string setting by resource name, "" when it is missing.
     */
    public static String getString(String key) {
        return SDKWrapper.getInstance().getStringData(key);
    }

    /**
     * Guest login is served by the core itself; every other type needs a registered plug-in.
     */
    public boolean validateLoginType(String loginType) {
        // Example: "tyGuest" is true even with nothing registered, while "yidunlogin" is true only
        // after YiDunLoginSDK.onApplicationCreate has registered it.
        return "tyGuest".equals(loginType) || LoginSDKs.get().getSDK(loginType) != null;
    }

    public void onAttachBaseContext(Context base, Application application) {
        for (Object sdk : mSDKs) {
            try {
                // Only SDKLife plug-ins get this call, since SDKBase has no attach hook.
                if (sdk instanceof SDKLife) {
                    ((SDKLife) sdk).onAttachBaseContext(base, application);
                }
            } catch (Throwable e) {
                SDKLog.e("onAttachBaseContext failed: " + sdk, e);
            }
        }
    }

    public void onApplicationCreate(Application application) {
        for (Object sdk : mSDKs) {
            try {
                // SDKBase is tried first, with else-if after it, because a plug-in that is both
                // types has a single onApplicationCreate method serving both, which would
                // otherwise run twice.
                if (sdk instanceof SDKBase) {
                    ((SDKBase) sdk).onApplicationCreate(application);
                } else if (sdk instanceof SDKLife) {
                    ((SDKLife) sdk).onApplicationCreate(application);
                }
            } catch (Throwable e) {
                // OaidV2SDK ends here where its native library is missing, after registering.
                SDKLog.e("onApplicationCreate failed: " + sdk, e);
            }
        }
    }

    public void onActivityCreate(Activity activity) {
        for (Object sdk : mSDKs) {
            try {
                // Same order and reason as in onApplicationCreate: each plug-in gets one call,
                // even when it is both SDKBase and SDKLife.
                if (sdk instanceof SDKBase) {
                    ((SDKBase) sdk).onActivityCreate(activity);
                } else if (sdk instanceof SDKLife) {
                    ((SDKLife) sdk).onActivityCreate(activity);
                }
            } catch (Throwable e) {
                SDKLog.e("onActivityCreate failed: " + sdk, e);
            }
        }
    }

    public void onResume(Activity activity) {
        // Loops over a copy from LifeSDKs, so a plug-in that registers during the loop does not
        // disturb it.
        for (SDKLife sdk : LifeSDKs.get().getAll()) {
            try {
                sdk.onResume(activity);
            } catch (Throwable e) {
                SDKLog.e("onResume failed: " + sdk, e);
            }
        }
    }

    public void onPause(Activity activity) {
        for (SDKLife sdk : LifeSDKs.get().getAll()) {
            try {
                sdk.onPause(activity);
            } catch (Throwable e) {
                SDKLog.e("onPause failed: " + sdk, e);
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (SDKLife sdk : LifeSDKs.get().getAll()) {
            try {
                sdk.onConfigurationChanged(newConfig);
            } catch (Throwable e) {
                SDKLog.e("onConfigurationChanged failed: " + sdk, e);
            }
        }
    }

    public void onActivityResult(GameEventData.ActivityResult activityResult) {
        for (SDKLife sdk : LifeSDKs.get().getAll()) {
            try {
                sdk.onActivityResult(activityResult);
            } catch (Throwable e) {
                SDKLog.e("onActivityResult failed: " + sdk, e);
            }
        }
    }

    public void onActivityDestroy(Activity activity) {
        // Only plug-ins registered in DestroySDKs hear this, and exit is not called here.
        for (SDKDestroy sdk : DestroySDKs.get().getAll()) {
            try {
                sdk.onActivityDestroy(activity);
            } catch (Throwable e) {
                SDKLog.e("onActivityDestroy failed: " + sdk, e);
            }
        }
    }
}
