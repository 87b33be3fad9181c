/*
 * Stand-in for NetEase Yidun quicklogin (one-pass phone login), which no registry serves; see
 * QuickLogin.
 */
package com.netease.nis.quicklogin.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class LoginUiHelper {

    /**
     * Click on a view added with UnifyUiConfig.Builder.addCustomView.
     */
    public interface CustomViewListener {
        void onClick(Context context, Activity activity, View view);
    }
}
