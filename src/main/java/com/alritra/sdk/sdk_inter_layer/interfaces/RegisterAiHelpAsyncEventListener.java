/*
 * Listener for named AIHelp events, each with its acknowledgment object.
 */
package com.alritra.sdk.sdk_inter_layer.interfaces;

import com.alritra.gamesdk.model.HelpAcknowledgment;

public interface RegisterAiHelpAsyncEventListener {
    void onEvent(String eventName, HelpAcknowledgment acknowledgment);
}
