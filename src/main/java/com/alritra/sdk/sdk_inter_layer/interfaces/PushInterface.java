/*
 * Push calls of the game: set the user alias, set the handler that receives opened notices, and
 * ask for the notification permission.
 */
package com.alritra.sdk.sdk_inter_layer.interfaces;

public interface PushInterface {
    /**
     * Sets the push alias of this user.
     */
    void setUserID(String userId);

    void setMessageHandler(MessageHandler handler);

    void requestNotificationPermission();

    /**
     * Gets the "push" value of the notice the app was opened or resumed from.
     */
    interface MessageHandler {
        void onMessage(String message);
    }
}
