/*
 * post wraps a blocking request in an Observable, so nothing is sent until a subscription, and
 * each subscription sends the request again. request builds a url-encoded body from the Bundle,
 * posts it with 15-second timeouts and reads the whole body as UTF-8 text. That text is then
 * parsed as JSON.
 */
package com.alritra.gamesdk.data;

import android.os.Bundle;

import com.alritra.gamesdk.util.SDKLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Server requests: a form POST whose JSON reply is emitted once. A failed connection or a reply
 * that is not JSON ends in onError.
 */
public class ApiHelper {
    private static final ApiHelper sIns = new ApiHelper();
    /**
     * Applied separately to connecting and to each wait for data.
     */
    private static final int TIMEOUT_MS = 15000;

    public static ApiHelper getInstance() {
        return sIns;
    }

    /**
     * The request runs on Schedulers.io(); with onMainThread the result is delivered on the main
     * thread, else on the io thread.
     */
    public Observable<JSONObject> post(final String url, final Bundle params, boolean onMainThread) {
        Observable<JSONObject> observable = Observable.fromCallable(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                // A body that is not JSON throws a JSONException here, and subscribers receive it
                // through onError.
                return new JSONObject(request(url, params));
            }
        }).subscribeOn(Schedulers.io());
        return onMainThread ? observable.observeOn(AndroidSchedulers.mainThread()) : observable;
    }

    private static String request(String url, Bundle params) throws Exception {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            // Null values are skipped, and others become text through String.valueOf, so the
            // number 5 is sent as "5". URLEncoder turns spaces into "+"; for example, a=1 and b="x
            // y" give "a=1&b=x+y".
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value == null) {
                    continue;
                }
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
            }
        }
        SDKLog.d("ApiHelper, post " + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // A status of 400 or above reads the error stream instead, so a JSON error body still
            // arrives as a normal reply, and only its envelope shows the failure.
            InputStream in = connection.getResponseCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // disconnect runs even when writing or reading throws, and the exception still goes on
            // to onError.
            connection.disconnect();
        }
    }
}
