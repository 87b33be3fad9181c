/*
 * Privacy consent dialog: it passes onConfirm to TyYDBaseDialog and sets its title and the refuse
 * and accept button texts.
 */
package com.alritra.gamecenter.android.third.dialog;

import android.content.Context;
import android.view.View;

/**
 * Asks the player to accept the agreements before a login goes on; confirming runs onConfirm.
 */
public class TySdkPrivacyConfirmDialog extends TyYDBaseDialog {

    public TySdkPrivacyConfirmDialog(Context context, View.OnClickListener onConfirm) {
        super(context, onConfirm);
        setTitle("用户协议及隐私保护");
        setNegativeText("不同意");
        setPositiveText("同意并继续");
    }
}
