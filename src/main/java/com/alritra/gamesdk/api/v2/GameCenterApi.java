/*
 * The second-version entry for the game center. login goes to LoginManager with the default login
 * type, and exitGame asks the player through DialogFactory's two-button dialog.
 */
package com.alritra.gamesdk.api.v2;

import android.content.DialogInterface;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.login.LoginManager;

public class GameCenterApi {
    private static final GameCenterApi sIns = new GameCenterApi();

    public static GameCenterApi getInstance() {
        return sIns;
    }

    /**
     * The game center's login: the "yidunlogin" pages (saved token first, then the saved users,
     * one-pass or SMS code).
     */
    public void login(LoginParam param, SDKCallBack.Login callback) {
        // param is not read; every call uses LoginManager.DEFAULT_LOGIN_TYPE.
        LoginManager.getInstance().loginByType(LoginManager.DEFAULT_LOGIN_TYPE, callback);
    }

    /**
     * Asks the player on the current activity: leaving answers 0, staying -2.
     */
    public void exitGame(ExitParam param, final SDKCallBack.Base1 callback) {
        SDKWrapper wrapper = SDKWrapper.getInstance();
        // With no current activity, createTwoButtonDialog returns early, so no dialog appears and
        // callback is never called.
        DialogFactory.createTwoButtonDialog(wrapper.getStringData("ty_sdk_exit_game"),
                wrapper.getStringData("ty_sdk_exit_game_ok"), wrapper.getStringData("ty_sdk_exit_game_cancel"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button means leave. The dialog can't be cancelled, so
                        // a button press is the only way it closes.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            callback.callback(0, "exit");
                        } else {
                            callback.callback(-2, "exit cancelled");
                        }
                    }
                });
    }
}
