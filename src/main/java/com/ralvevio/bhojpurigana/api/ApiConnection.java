/*
 * Performs a blocking HTTP GET, reads the whole response into memory, parses it as one JSON
 * object, and posts the outcome to the main thread through a shared Handler. Exactly one of
 * onSuccess and onFailed runs per call, always on the main thread, so listeners may touch views
 * directly. Any failure becomes onFailed with the exception's message: a bad URL, a timeout, a
 * non-200 status, or a body that is not a JSON object.
 */
package com.ralvevio.bhojpurigana.api;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * Runs one GET request on the calling thread, which must be a background thread, and hands the
 * parsed JSON body or an error text to the listener on the main thread.
 */
public class ApiConnection {

    /**
     * Static and tied to the main looper, so every instance posts to the UI thread whatever thread
     * called connect.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * params is null at every caller: all values travel in the url's query string.
     */
    public void connect(final OnApiResponseListener listener, Map<String, String> params, String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Allows 15 seconds each for connect and for read, so a stalled server ends in
            // onFailed instead of holding the worker thread.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                // Any status other than 200 becomes an exception with a text such as "HTTP 404",
                // including the other 2xx codes.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new Exception("HTTP " + connection.getResponseCode());
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                // The body is decoded as UTF-8; a top-level JSON array or plain text throws here
                // and goes to onFailed.
                final JSONObject jsonObject = new JSONObject(body.toString("UTF-8"));
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(jsonObject);
                    }
                });
            } finally {
                // Runs after success and after a thrown exception alike, before the catch below
                // posts the failure.
                connection.disconnect();
            }
        } catch (final Exception e) {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    // String.valueOf turns a null message into the text "null", so listeners never
                    // receive null.
                    listener.onFailed(String.valueOf(e.getMessage()));
                }
            });
        }
    }
}
