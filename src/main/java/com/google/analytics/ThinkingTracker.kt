/*
 * Wraps the ThinkingAnalytics SDK. init stores the key, server URL and debug flag, caches app and
 * plugin details, turns on auto-tracking and sends startup user properties. The SDK instance is
 * built lazily on first use, so it picks up the values init assigned. track2 updates the play and
 * retention day counters, adds common fields to the event JSON and sends it. The wrapper methods
 * that reach the SDK check initialized first, returning early or an empty value.
 */
package com.google.analytics

import cn.thinkingdata.analytics.TDConfig
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK
import com.plugins.lib.base.kotlin.AppUtil
import com.plugins.lib.base.kotlin.toJson
import org.json.JSONObject
import java.util.Date

object ThinkingTracker
{
    private var distinctIdOverride: String? = null
    private var debugMode = false
    private var appKey: String? = null
    private var serverUrl: String? = null

    var initialized: Boolean = false
    var lastTrackTime: Long = 0
    var packageName: String = ""
    var sdkVersionName: String = ""
    var systemLanguage: String = ""
    var sdkVersionCode: Int = 0
    var appVersionCode: Int = 0
    var playDay: Int = 0
    var retentionDay: Int = 0

    val sdk: ThinkingAnalyticsSDK by lazy {
        val config = TDConfig.getInstance(AppContextHolder.getApp(), getAppKey(), getServerUrl())
        if (isDebugMode())
        {
            config.setMode(TDConfig.ModeEnum.DEBUG)
            ThinkingAnalyticsSDK.enableTrackLog(true)
        }
        ThinkingAnalyticsSDK.sharedInstance(config)
    }

    val autoTrackTypes = listOf(
        ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL,
        ThinkingAnalyticsSDK.AutoTrackEventType.APP_START,
        ThinkingAnalyticsSDK.AutoTrackEventType.APP_END,
        ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH
    )

    // Only read by init, so it must be set before init to take effect; an empty value is not
    // applied.
    fun setDistinctIdOverride(value:String?)
    {
        distinctIdOverride = value
    }

    fun init(appKey: String, serverUrl: String, debugMode: Boolean)
    {
        this.appKey = appKey
        this.serverUrl = serverUrl
        this.debugMode = debugMode
        // initialized is set before the SDK is touched, so the userSet call at the end passes its
        // guard.
        initialized = true
        packageName = AppContextHolder.getApp().packageName
        sdkVersionName = AppUtil.getPluginVersionName()
        sdkVersionCode = AppUtil.getPluginVersionCode()
        appVersionCode = AppUtil.getAppVersionCode()
        systemLanguage = AppUtil.getSystemLanguage()
        distinctIdOverride?.let {if (it.isNotEmpty()) sdk.identify(it)}
        sdk.enableAutoTrack(autoTrackTypes)
        ThinkingAnalyticsSDK.calibrateTimeWithNtp("time.apple.com")
        val json = JSONObject()
        // All puts share one runCatching, so a failure drops the remaining properties. playDay and
        // retentionDay hold whatever the last updateDayCounters call left, or 0 before any call.
        json.runCatching {
            put("sdk_update_version",AppUtil.getAppVersionName())
            put("sdk_update_version_build",AppUtil.getAppVersionCode())
            put("sdk_update_date",Date())
            put("sdk_play_day",playDay)
            put("sdk_retention_day",retentionDay)
            put("sdk_system_device",AppUtil.getDeviceOS())
        }
        userSet(json)
    }

    fun track2(name: String, data: String?)
    {
        LogHelper.log("TD", "name=$name,params=$data")
        // The log line is written even when the event is then dropped.
        if (!initialized) return
        if (name.isEmpty()) return

        // 统计玩天数与保留天数
        updateDayCounters(true)

        // Common keys are put after parsing, so they replace same-named keys in the caller's data.
        val json = data.toJson()
        json.runCatching {
            put("lan",systemLanguage)
            put("pn",packageName)
            put("app_code",appVersionCode)
            put("tf_plugin_version",sdkVersionName)
            put("sdk_code",sdkVersionCode)
            put("groupA",LocalStore.getGroupA())
            put("groupC",LocalStore.getGroupC())
            put("sdk_play_day",playDay)
            put("sdk_retention_day",retentionDay)
        }
        sdk.track(name, json)
    }

    fun updateDayCounters(send:Boolean)
    {
        val now = System.currentTimeMillis()
        // Calls closer together than the stored minimum interval return here; lastTrackTime moves
        // on every call that passes, even if no counter changes.
        val minInterval = LocalStore.getMinIntervalSeconds() * 1000
        if (now - lastTrackTime < minInterval) return
        lastTrackTime = now

        val json = JSONObject()

        // 玩天数
        var firstPlayTime = LocalStore.getFirstPlayTime()
        playDay = LocalStore.getPlayDay()
        // A positive gap adds one play day however large the gap, then moves the reference time to
        // now: playDay 3 with a gap of 3 becomes 4, not 6.
        if (AppUtil.getDataGapCount(firstPlayTime,now) > 0)
        {
            playDay += 1
            LocalStore.setPlayDay(playDay)
            firstPlayTime = now
            LocalStore.setFirstPlayTime(firstPlayTime)
            LocalStore.setLastPlayTime(now)
            LocalStore.saveCounters()
            json.runCatching { put("sdk_play_day",playDay) }
        }

        // 留存天数
        val sdkRetentionStartTime = LocalStore.getRetentionStartTime()
        // Retention is recomputed from the fixed start time on each pass and only sent when it
        // differs from the cached value.
        val currentRetentionDay = AppUtil.getDataGapCount(sdkRetentionStartTime,now)
        if (retentionDay != currentRetentionDay)
        {
            retentionDay = currentRetentionDay
            json.runCatching { put("sdk_retention_day",retentionDay) }
        }

        // user_set goes out only when a counter changed and send is true.
        if (json.length() != 0 && send)
        {
            userSet(json)
        }
    }

    fun userSet(json: JSONObject?)
    {
        if (json == null || json.length() == 0) return
        if (!initialized) return
        sdk.user_set(json)
    }

    fun userSetOnce(json: JSONObject?)
    {
        if (json == null || json.length() == 0) return
        if (!initialized) return
        sdk.user_setOnce(json)
    }

    fun userAdd(json: JSONObject?)
    {
        if (json == null || json.length() == 0) return
        if (!initialized) return
        sdk.user_add(json)
    }

    // Wraps one key and value into an object for userAdd; empty keys and null values are dropped.
    fun addUserNumber(key: String?, value: Number?)
    {
        if (key.isNullOrEmpty()) return
        if (value == null) return
        val json = JSONObject()
        json.runCatching { put(key,value) }
        userAdd(json)
    }

    fun setSuperProperties2(data: JSONObject)
    {
        if (!initialized) return
        sdk.setSuperProperties(data)
    }

    fun unsetSuperProperty2(key: String?) {
        if (key.isNullOrEmpty()) return
        if (!initialized) return
        sdk.unsetSuperProperty(key)
    }

    fun clearSuperProperties2()
    {
        if (!initialized) return
        sdk.clearSuperProperties()
    }

    fun login2(accountId: String)
    {
        if (!initialized) return
        // The account id is stored locally before login, where AdReporter.postTagRequest reads it;
        // before init, neither step happens.
        LocalStore.setAccountId(accountId)
        sdk.login(accountId)
    }

    fun getDistinctId2() = if (!initialized) "" else sdk.distinctId ?: ""

    fun getDeviceId2() = if (!initialized) "" else sdk.deviceId ?: ""

    fun getPresetProperties2(): String
    {
        return if (!initialized) "" else sdk.presetProperties.toEventPresetProperties().toString()
    }

    // NaN offsets are reported as null, the same as before init.
    fun getZoneOffset(): Double?
    {
        return if (!initialized) {
            null
        } else {
            val offset = sdk.presetProperties.zoneOffset
            if (offset.isNaN()) null else offset
        }
    }

    fun isDebugMode(): Boolean {
        return debugMode
    }

    fun getAppKey(): String? {
        return appKey
    }

    fun getServerUrl(): String? {
        return serverUrl
    }

}
