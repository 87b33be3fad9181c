/*
 * Stand-in for the MSA SDK's answer to an OAID permission request (see core.MdidSdkHelper).
 */
package com.bun.miitmdid.interfaces;

import java.util.List;

public interface IPermissionCallbackListener {
    void onGranted(String[] grantedPermission);

    void onDenied(List<String> deniedPermission);

    void onAskAgain(List<String> askAgainPermission);
}
