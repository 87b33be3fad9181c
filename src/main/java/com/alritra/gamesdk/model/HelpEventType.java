/*
 * Four constants that games match by their exact names, so renaming any of them breaks those
 * games.
 */
package com.alritra.gamesdk.model;

/**
 * The AIHelp events a game can listen to. The game names them by these exact constant names.
 */
public enum HelpEventType {
    USER_LOGIN,
    MESSAGE_ARRIVAL,
    SESSION_OPEN,
    SESSION_CLOSE
}
