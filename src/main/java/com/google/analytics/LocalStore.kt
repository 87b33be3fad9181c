/*
 * Keeps analytics state in the "analytics_store" preferences file. The counters are loaded into
 * fields once per Application by load, and changed only in memory under the object's lock;
 * saveCounters writes all five back in one apply. Purchases, the account id and the config strings
 * go straight to preferences. The group and interval getters parse the stored "config_in_use" text
 * on every call. AppContextHolder must already hold the Application, since every path starts with
 * getApp.
 */
package com.google.analytics

import android.content.Context
import android.content.SharedPreferences
import com.plugins.lib.base.kotlin.toJson
import org.json.JSONObject

// Counters are held in memory from the first use and written by saveCounters; the rest is written
// at once. Calls come from the main thread, the timer and network threads.
object LocalStore
{
    // Seconds between two day-counter passes when the config names none.
    private const val DEFAULT_MIN_INTERVAL = 60

    // Identity of the Application the fields were last loaded from; load compares with === so
    // preferences are read once per Application instance.
    private var loadedFrom: Context? = null
    private var eventCount = 0L
    // Starts at 1, not 0, when nothing is stored.
    private var playDay = 1
    private var firstPlayTime = 0L
    private var lastPlayTime = 0L
    private var sessionFlag = false

    private fun prefs(): SharedPreferences =
        AppContextHolder.getApp().getSharedPreferences("analytics_store", Context.MODE_PRIVATE)

    // The day counters start on the day of first use, not at 0.
    private fun startTime(prefs: SharedPreferences, key: String): Long
    {
        // apply writes to disk later but updates the in-memory map at once, so the getLong below
        // already returns the time just stored.
        if (!prefs.contains(key)) prefs.edit().putLong(key, System.currentTimeMillis()).apply()
        return prefs.getLong(key, 0)
    }

    private fun load()
    {
        val app = AppContextHolder.getApp()
        if (loadedFrom === app) return
        loadedFrom = app
        val prefs = prefs()
        eventCount = prefs.getLong("event_count", 0)
        playDay = prefs.getInt("play_day", 1)
        firstPlayTime = startTime(prefs, "first_play_time")
        // With no saved last time, it starts equal to the first play time.
        lastPlayTime = prefs.getLong("last_play_time", firstPlayTime)
        sessionFlag = prefs.getBoolean("session_flag", false)
    }

    @Synchronized
    fun saveCounters()
    {
        load()
        // load runs first so fields never read from disk are not written back as their zero
        // defaults. All five keys go in one editor so they are stored together.
        prefs().edit()
            .putLong("event_count", eventCount)
            .putInt("play_day", playDay)
            .putLong("first_play_time", firstPlayTime)
            .putLong("last_play_time", lastPlayTime)
            .putBoolean("session_flag", sessionFlag)
            .apply()
    }

    @Synchronized
    fun incrementEventCount()
    {
        load()
        eventCount += 1
    }

    @Synchronized
    fun resetEventCount()
    {
        load()
        eventCount = 0
    }

    @Synchronized
    fun setSessionFlag(flag: Boolean)
    {
        load()
        sessionFlag = flag
    }

    @Synchronized
    fun getPlayDay(): Int
    {
        load()
        return playDay
    }

    @Synchronized
    fun setPlayDay(day: Int)
    {
        load()
        playDay = day
    }

    @Synchronized
    fun getFirstPlayTime(): Long
    {
        load()
        return firstPlayTime
    }

    @Synchronized
    fun setFirstPlayTime(time: Long)
    {
        load()
        firstPlayTime = time
    }

    @Synchronized
    fun setLastPlayTime(time: Long)
    {
        load()
        lastPlayTime = time
    }

    // Synchronized so two threads can't both find the key missing and store different start times.
    @Synchronized
    fun getRetentionStartTime(): Long = startTime(prefs(), "retention_start_time")

    fun getPurchaseCount(): Int = prefs().getInt("purchase_count", 0)

    fun getPurchaseSum(): Float = prefs().getFloat("purchase_sum", 0f)

    // A missing key gives the empty string.
    fun getAccountId(): String = prefs().getString("account_id", null) ?: ""

    fun setAccountId(accountId: String)
    {
        prefs().edit().putString("account_id", accountId).apply()
    }

    // The server's answer as it came, for when a later request fails.
    fun saveConfig(result: String)
    {
        prefs().edit().putString("config", result).apply()
    }

    fun getConfigJson(): String? = prefs().getString("config", null)

    // The config in use: its "ConfigConstant" gives the groups and the minimum interval.
    fun saveJson(json: JSONObject)
    {
        prefs().edit().putString("config_in_use", json.toString()).apply()
    }

    // The copy the ad SDK reads, with its flag.
    fun saveJsonWithFlag(json: JSONObject, flag: Boolean)
    {
        prefs().edit().putString("config_flagged", json.toString()).putBoolean("config_flag", flag).apply()
    }

    // A missing or malformed config, or one without ConfigConstant, gives an empty object, so the
    // getters below fall back to their defaults.
    private fun constants(): JSONObject =
        prefs().getString("config_in_use", null).toJson().optJSONObject("ConfigConstant") ?: JSONObject()

    fun getGroupA(): String = constants().optString("groupA")

    fun getGroupC(): String = constants().optString("groupC")

    // Example: with no config stored this gives 60; a stored "min_interval" of 300 gives 300.
    fun getMinIntervalSeconds(): Int = constants().optInt("min_interval", DEFAULT_MIN_INTERVAL)
}
