/*
 * Stand-in for the MSA device-identifier SDK (com.bun.miitmdid, with its native libmsaoaidsec),
 * which no registry serves. InitCert accepts only a PEM text that parses as an X.509 certificate,
 * the licence the SDK's maker issues per app; this app ships none. InitSdk asks the phone maker's
 * id service, which this host does not have, so past the certificate it answers "unsupported
 * device".
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IPermissionCallbackListener;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.util.Collections;

public class MdidSdkHelper {
    private static final String TAG = "MdidSdk";
    private static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
    private static final int INIT_ERROR_CERT_ERROR = 1008616;

    private static volatile boolean sCertValid;

    public static boolean InitCert(Context context, String pem) {
        boolean valid;
        try {
            CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.UTF_8)));
            valid = true;
        } catch (Exception e) {
            valid = false;
        }
        sCertValid = valid;
        Log.i(TAG, "InitCert " + valid);
        return valid;
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        int code = sCertValid ? INIT_ERROR_DEVICE_NOSUPPORT : INIT_ERROR_CERT_ERROR;
        Log.i(TAG, "InitSdk " + code);
        return code;
    }

    /**
     * Without an id service there is nothing to grant, so the request is denied.
     */
    public static void requestOAIDPermission(Context context, IPermissionCallbackListener listener) {
        Log.i(TAG, "requestOAIDPermission denied");
        listener.onDenied(Collections.singletonList("oaid"));
    }
}
