/*
 * Stand-in for NetEase Yidun quicklogin (io.github.yidun:quicklogin, one-pass phone login), which
 * no registry serves. The carrier's part is played by the device itself: prefetchMobileNumber
 * answers from the SIM's own number (TelephonyManager.getLine1Number()) with that number masked
 * and a token "yd-<number>", which the game-server stand-in takes in sns login
 * "yidunlogin.cn.app:<token>". With no SIM number it answers onGetMobileNumberError. onePass opens
 * the auth screen YDQuickLoginActivity built from the UnifyUiConfig; logging in there with the
 * privacy box ticked answers onGetTokenSuccess.
 */
package com.netease.nis.quicklogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.netease.nis.quicklogin.ui.YDQuickLoginActivity;

import java.util.UUID;

public class QuickLogin {
    private static final QuickLogin sIns = new QuickLogin();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private String mBusinessId;
    private UnifyUiConfig mUiConfig;
    private String mNumber;
    private QuickLoginTokenListener mTokenListener;
    private YDQuickLoginActivity mAuthScreen;

    public static QuickLogin getInstance() {
        return sIns;
    }

    public void init(Context context, String businessId) {
        mContext = context.getApplicationContext();
        mBusinessId = businessId;
    }

    public void setUnifyUiConfig(UnifyUiConfig config) {
        mUiConfig = config;
    }

    /**
     * Answers on the main thread, as the carrier's answer would arrive later.
     */
    public void prefetchMobileNumber(final QuickLoginPreMobileListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mBusinessId)) {
                    listener.onGetMobileNumberError(null, "QuickLogin not initialised");
                    return;
                }
                String number = readSimNumber();
                if (TextUtils.isEmpty(number)) {
                    listener.onGetMobileNumberError(null, "no phone number on the SIM");
                } else {
                    mNumber = number;
                    listener.onGetMobileNumberSuccess("yd-" + number, getMaskNumber());
                }
            }
        });
    }

    public void onePass(final QuickLoginTokenListener listener) {
        if (mNumber == null || mUiConfig == null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onGetTokenError(null, "prefetchMobileNumber has not succeeded");
                }
            });
            return;
        }
        mTokenListener = listener;
        Intent intent = new Intent(mUiConfig.context, YDQuickLoginActivity.class);
        if (!(mUiConfig.context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mUiConfig.context.startActivity(intent);
    }

    public void setPrivacyState(boolean checked) {
        if (mAuthScreen != null) {
            mAuthScreen.setPrivacyChecked(checked);
        }
    }

    public void quitActivity() {
        if (mAuthScreen != null) {
            mAuthScreen.finish();
        }
    }

    /* The auth screen's side. */

    public UnifyUiConfig getUnifyUiConfig() {
        return mUiConfig;
    }

    public String getMaskNumber() {
        if (mNumber.length() < 7) {
            return mNumber;
        }
        return mNumber.substring(0, 3) + "****" + mNumber.substring(mNumber.length() - 4);
    }

    public void onAuthScreen(YDQuickLoginActivity screen) {
        mAuthScreen = screen;
    }

    public void onAuthLogin() {
        mTokenListener.onGetTokenSuccess("yd-" + mNumber, UUID.randomUUID().toString());
    }

    public void onAuthCancel() {
        mTokenListener.onCancelGetToken();
    }

    private String readSimNumber() {
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }
}
