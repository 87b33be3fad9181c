/*
 * A non-cancellable loading dialog whose whole content is a ProgressBar; a static switch decides
 * whether its window may extend into a display cutout.
 */
package com.alritra.gamesdk.dialog.view;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.alritra.gamesdk.util.ResourceUtil;

/**
 * A spinner over the screen while a request runs. With short-edge mode on (the default) its window
 * also covers a display cutout.
 */
public class AlriTraLoadingDialog extends AlriTraDialog {
    /**
     * Shared by every instance and read only in getContentView, which runs in onCreate, so it must
     * be set before a dialog is first shown.
     */
    private static boolean sEnableShortEdge = true;

    public static void setEnableShortEdge(boolean enable) {
        sEnableShortEdge = enable;
    }

    public AlriTraLoadingDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "sdk_dialog_style"));
        setCancelable(false);
    }

    @Override
    protected View getContentView() {
        // The cutout field exists only from Android P (API 28), hence the version check.
        if (sEnableShortEdge && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        return new ProgressBar(getContext());
    }
}
