/*
 * Finds how much of the screen a notch takes, returned as a DisplayMarginSize or as a
 * slash-separated string. Each brand check loads a vendor class or system property by reflection,
 * or queries the package manager. Any failure becomes false or an all-zero margin. The matching
 * size method gives only a top margin, read from the vendor API or from system dimension
 * resources.
 */
package com.plugins.lib.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * Notch margins. From API 28 the platform reports the display cutout; on API 26-27 each brand has
 * its own API, reached by reflection, so on any other ROM the checks answer false.
 */
public class NotchUtils {

    /**
     * "top/left/bottom/right" in pixels, from the window's display cutout; all zero before API 28
     * or before the window is attached.
     */
    public static String getDisplayMargin(Activity activity) {
        DisplayMarginSize size = new DisplayMarginSize();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                size = new DisplayMarginSize(cutout.getSafeInsetTop(), cutout.getSafeInsetLeft(),
                        cutout.getSafeInsetBottom(), cutout.getSafeInsetRight());
            }
        }
        // Example: an 80-pixel top cutout gives "80/0/0/0".
        return size.getTop() + "/" + size.getLeft() + "/" + size.getBootom() + "/" + size.getRight();
    }

    public static boolean hasNotchAtEMUI(Activity activity) {
        Object has = invokeStatic(activity, "com.huawei.android.util.HwNotchSizeUtil", "hasNotchInScreen");
        // A null result from a failed reflective call also counts as false.
        return Boolean.TRUE.equals(has);
    }

    /**
     * HwNotchSizeUtil.getNotchSize answers {width, height}; the height is the top margin.
     */
    public static DisplayMarginSize getNotchSizeAtEMUI(Activity activity) {
        Object size = invokeStatic(activity, "com.huawei.android.util.HwNotchSizeUtil", "getNotchSize");
        // Anything else, including null from a failed call or a one-element array, gives all-zero
        // margins.
        if (size instanceof int[] && ((int[]) size).length > 1) {
            return new DisplayMarginSize(((int[]) size)[1], 0, 0, 0);
        }
        return new DisplayMarginSize();
    }

    public static boolean hasNotchAtMIUI(Activity activity) {
        try {
            // SystemProperties is hidden from the SDK, so it is reached through the class loader.
            Class<?> properties = activity.getClassLoader().loadClass("android.os.SystemProperties");
            // Reads the property with a default of 0; only the value 1 counts as a notch.
            Object notch = properties.getMethod("getInt", String.class, int.class).invoke(null, "ro.miui.notch", 0);
            return Integer.valueOf(1).equals(notch);
        } catch (Exception e) {
            return false;
        }
    }

    public static DisplayMarginSize getNotchSizeAtMIUI(Activity activity) {
        // Falls back to the status bar height when notch_height is missing or 0.
        int height = systemDimension(activity, "notch_height");
        return new DisplayMarginSize(height > 0 ? height : systemDimension(activity, "status_bar_height"), 0, 0, 0);
    }

    /**
     * 0x20 is the notch feature of vivo's FtFeature.
     */
    public static boolean hasNotchAtVIVO(Activity activity) {
        try {
            Class<?> feature = activity.getClassLoader().loadClass("android.util.FtFeature");
            // 0x20 is boxed to Integer for invoke; a missing class or method lands in the catch.
            return Boolean.TRUE.equals(feature.getMethod("isFeatureSupport", int.class).invoke(null, 0x20));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * vivo and OPPO report no notch size; the notch is no taller than the status bar.
     */
    public static DisplayMarginSize getNotchSizeAtVIVO(Activity activity) {
        return new DisplayMarginSize(systemDimension(activity, "status_bar_height"), 0, 0, 0);
    }

    public static boolean hasNotchAtOPPO(Activity activity) {
        // A plain feature query, needing no reflection.
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static DisplayMarginSize getNotchSizeAtOPPO(Activity activity) {
        return new DisplayMarginSize(systemDimension(activity, "status_bar_height"), 0, 0, 0);
    }

    /**
     * Calls a public no-argument static method; any reflection error, including a class missing on
     * other ROMs, gives null.
     */
    private static Object invokeStatic(Context context, String className, String method) {
        try {
            return context.getClassLoader().loadClass(className).getMethod(method).invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * getIdentifier returns 0 for an unknown name, so a missing dimension gives 0 instead of a
     * resource lookup failure.
     */
    private static int systemDimension(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
