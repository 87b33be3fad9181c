/*
 * Writes any value to the debug log; a null message is logged as the text "null".
 */
package com.google.analytics

import android.util.Log

object LogHelper
{
    fun log(tag: String, msg: Any?)
    {
        Log.d(tag, msg.toString())
    }
}
