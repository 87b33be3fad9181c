/*
 * Device, locale, version and manifest lookups, reading the Application from AppContextHolder.
 * Package-manager lookups are wrapped in runCatching, so a failure gives null or a default instead
 * of an exception.
 */
package com.plugins.lib.base.kotlin

import android.content.pm.PackageManager
import android.os.Build
import com.google.analytics.AppContextHolder
import java.util.Locale
import java.util.TimeZone

object AppUtil
{
    // Version of this plugin layer, reported beside the app's own version.
    private const val PLUGIN_VERSION_NAME = "1.0.0"
    private const val PLUGIN_VERSION_CODE = 1
    // 24*3600 is computed as Int, then multiplied by 1000L, so the result is a Long.
    private const val DAY_MS = 24 * 3600 * 1000L

    // Any Throwable from Class.forName counts as not found; a class that is found is also
    // initialized.
    fun canGetClass(name: String): Boolean = runCatching { Class.forName(name) }.isSuccess

    fun getDeviceOS(): String = "Android"

    fun getSysVersion(): String = Build.VERSION.RELEASE ?: ""

    fun getPhoneBrand(): String = Build.BRAND ?: ""

    fun getPhoneMode(): String = Build.MODEL ?: ""

    fun getSystemLanguage(): String = Locale.getDefault().language

    // e.g. "GMT+08:00"
    fun getCurrentTimeZone(): String = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)

    fun getPluginVersionName(): String = PLUGIN_VERSION_NAME

    fun getPluginVersionCode(): Int = PLUGIN_VERSION_CODE

    @Suppress("DEPRECATION")
    fun getAppVersionCode(): Int = packageInfo()?.versionCode ?: 0

    fun getAppVersionName(): String? = packageInfo()?.versionName

    // <meta-data> of the application, null when absent
    @Suppress("DEPRECATION")
    fun getMetaString(key: String): String?
    {
        val app = AppContextHolder.getApp()
        return runCatching {
            // metaData is null when the manifest has no meta-data; toString turns numeric or
            // boolean values into their text.
            app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
                .metaData?.get(key)?.toString()
        }.getOrNull()
    }

    // Calendar days (local time) from start to end: 23:00 to 01:00 the next day is 1.
    fun getDataGapCount(start: Long, end: Long): Int
    {
        val zone = TimeZone.getDefault()
        // Adding each instant's zone offset makes integer division by DAY_MS give its local day
        // number, and the difference counts the local midnights crossed. Example at +8h: local
        // 23:00 and 01:00 the next day shift to 23 h and 25 h past the same UTC midnight, giving
        // day numbers N and N+1, so 1.
        return ((end + zone.getOffset(end)) / DAY_MS - (start + zone.getOffset(start)) / DAY_MS).toInt()
    }

    // Package info for the app's own package; null if the lookup throws.
    private fun packageInfo() = runCatching {
        val app = AppContextHolder.getApp()
        app.packageManager.getPackageInfo(app.packageName, 0)
    }.getOrNull()
}
