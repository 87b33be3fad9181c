/*
 * A plug-in that ends its login, looked up by name through LogoutSDKs.
 */
package com.alritra.gamecenter.android.thirdSDK;

public interface SDKLogout {
    void logout();
}
