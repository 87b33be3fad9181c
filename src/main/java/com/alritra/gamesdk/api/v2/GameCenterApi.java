package com.alritra.gamesdk.api.v2;

import com.alritra.gamesdk.api.SDKCallBack;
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
        LoginManager.getInstance().loginByType(LoginManager.DEFAULT_LOGIN_TYPE, callback);
    }

    /**
     * Nothing holds the game back: it may exit at once.
     */
    public void exitGame(ExitParam param, SDKCallBack.Base1 callback) {
        callback.callback(0, "exit");
    }
}
