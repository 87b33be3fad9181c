/*
 * Checks in two passes and stops at the first hit: first whether a known hook class can be found
 * by the system class loader, then whether a known hook package is installed. Any hit returns
 * true; false needs every lookup to fail.
 */
package com.plugins.lib.base;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether a hooking framework (Xposed, LSPosed, Substrate) is loaded in this process or
 * installed on the device.
 */
public class HookInspect {
    private static final String[] HOOK_CLASSES = {
            "de.robv.android.xposed.XposedBridge",
            "com.saurik.substrate.MS"
    };
    private static final String[] HOOK_PACKAGES = {
            "de.robv.android.xposed.installer",
            "org.lsposed.manager",
            "com.saurik.substrate"
    };

    public static boolean isHooked(Context context) {
        for (String name : HOOK_CLASSES) {
            try {
                // initialize is false, so the lookup only finds the class and runs none of its
                // static code.
                Class.forName(name, false, ClassLoader.getSystemClassLoader());
                return true;
            } catch (ClassNotFoundException ignored) {
            }
        }
        // Reached only when no hook class was found.
        PackageManager pm = context.getPackageManager();
        for (String name : HOOK_PACKAGES) {
            try {
                pm.getPackageInfo(name, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }
}
