/*
 * Listens for the system-dialog-close broadcast and reacts only when its reason is recentapps
 * while an activity is started, asking SessionTracker to refresh, which saves counters at most
 * once per second. ReceiverRegistrar creates one receiver, keeps it in the companion and registers
 * it on the application context.
 */
package com.google.analytics

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

class RecentAppsReceiver : BroadcastReceiver()
{

    override fun onReceive(context: Context, intent: Intent)
    {
        val reason = intent.getStringExtra("reason")
        if (reason.isNullOrEmpty()) return
        if (reason == "recentapps")
        {
            // isInBackground is true when no activity is started, so the refresh is skipped in the
            // background.
            if (!SessionTracker.isInBackground())
            {
                SessionTracker.refreshSession()
            }
        }
    }

    class ReceiverRegistrar
    {
        fun register(context: Context)
        {
            // The stored instance guards against a second registration; only the first call
            // registers.
            if (RecentAppsReceiver.getInstance() != null) return
            RecentAppsReceiver.setInstance(RecentAppsReceiver())
            // From API 33 the not-exported flag is passed; older versions use the two-argument
            // overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                context.applicationContext.registerReceiver(
                    RecentAppsReceiver.getInstance(),
                    IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS),
                    Context.RECEIVER_NOT_EXPORTED)
            }
            else
            {
                @Suppress("DEPRECATION")
                context.applicationContext.registerReceiver(
                    RecentAppsReceiver.getInstance(), IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            }
        }
    }

    companion object
    {
        private var instance: RecentAppsReceiver? = null

        val registrar = ReceiverRegistrar()

        @JvmStatic
        fun setInstance(instance: RecentAppsReceiver?)
        {
            RecentAppsReceiver.instance = instance
        }

        @JvmStatic
        fun getInstance(): RecentAppsReceiver?
        {
            return instance
        }
    }

}
