/*
 * Counts started activities to tell when the app enters and leaves the foreground. The first start
 * opens a session, and the last stop ends it with a sdk_close_session event carrying the elapsed
 * ticks. A timer started with the first session adds one to sessionTime per tick, and every
 * session start and end resets it. All state lives in this single object, which also registers
 * ActivityHook once, on the first activity creation.
 */
package com.google.analytics

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.plugins.lib.base.TimerTools
import org.json.JSONObject

object SessionTracker : Application.ActivityLifecycleCallbacks
{
    private var lastEventTime = 0L
    private var callbacksPending = true
    private var firstLaunch = true

    var activityCount: Int = 0
    var sessionTime: Int = 0

    fun isInBackground(): Boolean = activityCount == 0

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?)
    {
        registerActivityCallbacks()
    }


    override fun onActivityStarted(activity: Activity)
    {
        activityCount += 1
        if (activityCount == 1) startSession()
    }


    override fun onActivityResumed(activity: Activity)
    {
    }

    override fun onActivityPaused(activity: Activity)
    {
    }

    override fun onActivityStopped(activity: Activity)
    {
        activityCount -= 1
        if (activityCount == 0) endSession()
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle)
    {
    }

    override fun onActivityDestroyed(activity: Activity)
    {
    }

    fun registerActivityCallbacks()
    {
        if (!callbacksPending)
        {
            return
        }
        callbacksPending = false
        val application = AppContextHolder.getApp().applicationContext as Application
        ActivityHook.register(application)
    }

    fun onTimerTick(msg:String?)
    {
        sessionTime += 1
        LocalStore.incrementEventCount()
    }

    // The first session starts the tick timer instead of sending new_session; each later session
    // sends new_session while the same timer keeps running.
    fun startSession()
    {
        sessionTime = 0
        if (firstLaunch)
        {
            firstLaunch = false
            startTimer()
        }
        else
        {
            ThinkingTracker.track2("new_session",null)
        }
        LocalStore.setSessionFlag(true)
    }

    fun endSession()
    {
        // 关闭
        val json = JSONObject()
        json.runCatching { put("sdk_session_time",sessionTime) }
        ThinkingTracker.track2("sdk_close_session",json.toString())
        sessionTime = 0
        LocalStore.setSessionFlag(false)
        refreshSession()
    }

    fun refreshSession()
    {
        val now = System.currentTimeMillis()
        // Saves at most once per second: after a save at t=0 ms, a call at 500 ms is skipped and
        // one at 1200 ms saves.
        if (now - lastEventTime > 1_000)
        {
            lastEventTime = now
            LocalStore.saveCounters()
        }
    }

    fun startTimer() {
        TimerTools.startTimer(this::onTimerTick)
    }

}
