/*
 * Receives one topic's data from EventBus.publish, on the publishing thread.
 */
package com.alritra.gamesdk.event;

public interface EventHandler<T> {
    void call(T data);
}
