/*
 * Registers SessionTracker for activity lifecycle callbacks on the given application, then
 * registers the RecentAppsReceiver registrar on it, in that order.
 */
package com.google.analytics

import android.app.Application

object ActivityHook
{
    // Sessions follow the activity callbacks; the recent-apps broadcast refreshes the counters.
    fun register(application: Application)
    {
        application.registerActivityLifecycleCallbacks(SessionTracker)
        RecentAppsReceiver.registrar.register(application)
    }
}
