/*
 * Stand-in for the GA analytics SDK (com.barton.log), which no registry serves: event types,
 * written in lower case as the event's "type".
 */
package com.barton.log.ebarton;

public enum EventType {
    TRACK,
    ADBOX,
    GAME,
    COIN,
    SDK,
    LOGIN,
    PAY,
    PUSH,
    PREFORMANCE,
    ABTEST,
    PROFILE
}
