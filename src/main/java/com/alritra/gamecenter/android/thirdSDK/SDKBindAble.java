/*
 * Adds getBindType to SDKLogin, listing the plug-in's bind types.
 */
package com.alritra.gamecenter.android.thirdSDK;

import java.util.List;

/**
 * A login plug-in whose account can be bound to a game account.
 */
public interface SDKBindAble extends SDKLogin {
    List<String> getBindType();
}
