/*
 * Stand-in for NetEase Yidun quicklogin (one-pass phone login), which no registry serves; see
 * QuickLogin.
 */
package com.netease.nis.quicklogin.listener;

import android.widget.Button;
import android.widget.TextView;

public interface LoginListener {
    /**
     * Login was tapped with the privacy box unticked. Returning true means the app deals with it;
     * false lets the screen show its own hint.
     */
    boolean onDisagreePrivacy(TextView tvPrivacy, Button btnLogin);
}
