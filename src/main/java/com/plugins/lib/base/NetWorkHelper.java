/*
 * Sends a JSON object as a POST body on a shared cached thread pool and reports the outcome to a
 * listener on that pool thread. Each call opens its own connection with 10-second connect and read
 * timeouts. It reads the normal or the error stream depending on the status. Any exception is
 * mapped to code -1, with the exception text as the message.
 */
package com.plugins.lib.base;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * JSON POSTs off the main thread. The listener is called on the request's own thread.
 */
public class NetWorkHelper {
    private static final String TAG = "NetWorkHelper";
    private static final int TIMEOUT = 10000;
    /**
     * A cached pool creates threads as needed and reuses idle ones, so concurrent requests don't
     * wait for each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    // 打印地址后原样返回
    public static String log1(String url) {
        Log.d(TAG, "url=" + url);
        return url;
    }

    /**
     * showLog also writes the body sent and the answer to the log. A 2xx status is a success,
     * anything else (or no answer) a failure.
     */
    public static void makeHttpPostRequest(final String url, final boolean showLog, final JSONObject json,
                                           final NetWorkListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The empty-url check runs on the pool thread, so this failure also reaches the
                // listener off the caller's thread.
                if (TextUtils.isEmpty(url)) {
                    if (listener != null) listener.onRequestFailed(-1, "empty url");
                    return;
                }
                if (showLog) Log.d(TAG, "post " + url + " " + json);
                int code = -1;
                String result;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(json.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    code = conn.getResponseCode();
                    // Example: 204 divides to 2 and reads the input stream; 404 divides to 4 and
                    // reads the error stream, which read turns into "" if it is null.
                    InputStream in = code / 100 == 2 ? conn.getInputStream() : conn.getErrorStream();
                    result = read(in);
                    conn.disconnect();
                } catch (Exception e) {
                    // The status may already have been read before the exception, for example when
                    // reading the body fails after a 200, so it is reset here.
                    code = -1;
                    result = e.toString();
                }
                if (showLog) Log.d(TAG, "answer " + code + " " + result);
                if (listener == null) return;
                // A 2xx status whose body read failed has code -1 by now and goes to
                // onRequestFailed.
                if (code / 100 == 2) {
                    listener.onRequestSuccess(result);
                } else {
                    listener.onRequestFailed(code, result);
                }
            }
        });
    }

    /**
     * Collects every chunk before decoding, so UTF-8 characters split across 4096-byte reads stay
     * whole. It stops when read returns 0 or -1, and a null stream gives an empty string.
     */
    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
