/*
 * A single-method callback that receives one event as JSON text, paired with a HelpAcknowledgment.
 */
package com.alritra.gamesdk.model;

public interface HelpAsyncEventListener {
    /**
     * eventName is the event as JSON text, with its type under "eventType" and its data beside it.
     */
    void onAsyncEventReceived(String eventName, HelpAcknowledgment acknowledgment);
}
