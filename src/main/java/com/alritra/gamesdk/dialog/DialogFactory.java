/*
 * Helpers for the SDK's dialogs: a loading dialog on an activity the caller passes in, and one-
 * and two-button AlertDialogs on SDKWrapper's current activity.
 */
package com.alritra.gamesdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.dialog.view.AlriTraLoadingDialog;

public class DialogFactory {

    /**
     * Creates the loading dialog and shows it.
     */
    public static AlriTraLoadingDialog loading(Activity activity) {
        // Shown at once, so the caller keeps the returned dialog in order to dismiss it later.
        AlriTraLoadingDialog dialog = new AlriTraLoadingDialog(activity);
        dialog.show();
        return dialog;
    }

    /**
     * A message with one OK button on the current activity, shown on its UI thread; base, when
     * given, hears the close.
     */
    public static void createOneButtonDialog(final String msg, final SDKDialog.Base base) {
        Activity activity = SDKWrapper.getInstance().getAct();
        // With no current activity there is no dialog, and base never hears a close.
        if (activity == null) {
            return;
        }
        // The one-button form is the two-button dialog with a null negative label. The OK label
        // comes from the activity's resources, and any click counts as a close.
        createTwoButtonDialog(msg, activity.getString(android.R.string.ok), null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (base != null) {
                    base.onClose();
                }
            }
        });
    }

    /**
     * A question with two buttons on the current activity, shown on its UI thread; listener hears
     * which one (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE). A null negative leaves that
     * button out.
     */
    public static void createTwoButtonDialog(final String msg, final String positive, final String negative,
                                             final DialogInterface.OnClickListener listener) {
        // The activity is read on the calling thread and then used on its UI thread, so this may
        // be called from any thread.
        final Activity activity = SDKWrapper.getInstance().getAct();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog can't be cancelled, so it closes only through a button. Both buttons
                // share one listener, which tells them apart by which.
                new AlertDialog.Builder(activity)
                        .setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton(positive, listener)
                        .setNegativeButton(negative, listener)
                        .show();
            }
        });
    }
}
