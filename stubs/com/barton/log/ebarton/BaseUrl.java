/*
 * Stand-in for the GA analytics SDK (com.barton.log), which no registry serves: the region whose
 * collector the events go to. The stand-in sends nothing; the region is written into each event.
 */
package com.barton.log.ebarton;

public enum BaseUrl {
    INTERNATIONAL,
    INTERNAL
}
