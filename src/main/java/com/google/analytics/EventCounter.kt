/*
 * Routes counter reset and flush calls to LocalStore; reset changes only the in-memory count until
 * flush saves it.
 */
package com.google.analytics

// The event count that LocalStore keeps; each config event starts it again from 0.
object EventCounter
{
    fun reset()
    {
        LocalStore.resetEventCount()
    }

    // Writes the count (and the other counters) to storage.
    fun flush()
    {
        LocalStore.saveCounters()
    }
}
