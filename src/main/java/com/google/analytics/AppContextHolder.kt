/*
 * Holds the Application in a lateinit field; calling getApp before setApp throws, because the
 * field is still uninitialized.
 */
package com.google.analytics

import android.app.Application
import android.content.Context

object AppContextHolder
{
    private lateinit var app: Application

    // Set by AnalyticsBridge.init before anything here runs.
    fun setApp(application: Application)
    {
        app = application
    }

    fun getApp(): Context = app
}
