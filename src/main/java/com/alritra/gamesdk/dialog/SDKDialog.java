/*
 * Groups the listener interfaces the SDK's dialogs call back on: Base for a plain close, and More
 * for a dialog that also reports a choice with its pay data.
 */
package com.alritra.gamesdk.dialog;

import com.alritra.gamesdk.dialog.view.AlriTraDialog;
import com.alritra.gamesdk.event.data.PayEventData;

/**
 * Listeners of the SDK's dialogs.
 */
public class SDKDialog {

    public interface Base {
        void onClose();
    }

    /**
     * A dialog that goes on with a choice: onButtonClick with the dialog and the data as chosen.
     */
    public interface More extends Base {
        void onButtonClick(AlriTraDialog dialog, PayEventData.PayData payData);
    }
}
