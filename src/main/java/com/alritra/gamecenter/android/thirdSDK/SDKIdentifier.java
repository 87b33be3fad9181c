package com.alritra.gamecenter.android.thirdSDK;

/**
 * Marks a plug-in that identifies the player itself, with no third-party account behind it.
 */
public interface SDKIdentifier {
}
