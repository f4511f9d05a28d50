/*
 * Talks to the server through HttpURLConnection. One method makes a POST on a new thread and
 * reports the outcome back on the main thread; the other makes a blocking GET and returns a parsed
 * JSON array. Both go through open, which applies the shared timeout and the two auth headers, and
 * both count any 2xx code as success. Separately, it lazily creates one process-wide Volley queue.
 */
package com.elmetor.server_request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

import utils.WebApiConfig;

/**
 * Sends the app's JSON requests to the server with the bearer token and USER_ID headers.
 */
public class RequestManager {
    private static final String TAG = RequestManager.class.getSimpleName();
    private static RequestQueue requestQueue;

    public interface RequestHandler {
        void onComplete(boolean success);
    }

    /**
     * The app's one Volley queue, so its dispatcher threads start once and hold no activity.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        // synchronized together with the null check means the queue is created only once, even
        // when threads race.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Posts the request's JSON off the main thread; the handler hears on the main thread whether
     * the server answered 2xx.
     */
    public static void sendRequestAsync(final PostJsonRequest request, final RequestHandler handler) {
        // Created on the calling thread but bound to the main looper, so the callback runs on the
        // main thread whichever thread calls this.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Each call starts its own new thread; nothing queues or limits them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    HttpURLConnection connection = open(request.getRequest(), request.getToken(), request.getUserId());
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    // The body is the JSON object's text encoded as UTF-8, matching the
                    // Content-Type header.
                    out.write(request.getjsonobj().toString().getBytes("utf-8"));
                    out.close();
                    // getResponseCode sends the request and waits for the reply. Integer division
                    // groups codes by hundred: 200 and 204 give 2 and count as success, while 302,
                    // 404 and 500 do not.
                    success = connection.getResponseCode() / 100 == 2;
                    connection.disconnect();
                } catch (IOException e) {
                    // Any I/O failure leaves success false, and the handler is still called, with
                    // false.
                    Log.d(TAG, "post failed: " + e);
                }
                final boolean result = success;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onComplete(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on the calling thread, which must not be the main one. Returns null on any failure.
     */
    public static JSONArray sendGetRequest(GetJsonRequest request, Context context) {
        try {
            HttpURLConnection connection = open(request.getRequest(), request.getToken(), request.getUserId());
            // A reply outside 2xx returns null without reading the body.
            if (connection.getResponseCode() / 100 != 2) {
                connection.disconnect();
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the loop; the whole body is buffered in
            // memory before it is parsed.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            connection.disconnect();
            // A body that is not a JSON array, such as a JSON object, throws JSONException and
            // yields null.
            return new JSONArray(body.toString("utf-8"));
        } catch (IOException | JSONException e) {
            Log.d(TAG, "get failed: " + e);
            return null;
        }
    }

    private static HttpURLConnection open(String url, String token, String userId) throws IOException {
        // openConnection does not connect; the network is first used by a call that needs it, such
        // as getOutputStream or getResponseCode.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The same timeout applies to connecting and to each read.
        connection.setConnectTimeout(WebApiConfig.Initial_Timeout_Ms);
        connection.setReadTimeout(WebApiConfig.Initial_Timeout_Ms);
        connection.setRequestProperty("Authorization", "Bearer " + token);
        connection.setRequestProperty("USER_ID", userId);
        return connection;
    }
}
