/*
 * Sends GET or POST requests through HttpURLConnection and reports every outcome through one
 * callback(code, data) call. Both public entry points build a request Runnable in execute, then
 * run it either on a shared thread pool or directly on the caller's thread. The body is read from
 * the normal or the error stream depending on the status. Any exception is turned into code -1
 * with the exception message as data, so the callback runs exactly once per request if it is not
 * null.
 */
package com.syverio.client.api.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plain HttpURLConnection requests. With async true the request runs on a worker thread and the
 * callback is called there; with false it runs, and calls back, on the caller's thread.
 */
public class HttpUtils {
    /**
     * This 15 000 ms limit is applied to the connect timeout and to the read timeout separately,
     * so a request can take up to about 30 s before it fails.
     */
    private static final int DEFAULT_TIMEOUT = 1000 * 15;
    /**
     * A cached pool makes a new thread when none is idle and reuses idle ones, so concurrent async
     * requests are not queued behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void executeHttpGet(String url, boolean async, IHttpExecuteCallback callback) {
        executeHttpGet(url, async, DEFAULT_TIMEOUT, callback);
    }

    public static void executeHttpGet(String url, boolean async, int timeout, IHttpExecuteCallback callback) {
        execute("GET", url, null, async, timeout, callback);
    }

    /**
     * A body that starts with '{' goes as JSON, any other as a form.
     */
    public static void executeHttpPost(String url, String body, boolean async, IHttpExecuteCallback callback) {
        execute("POST", url, body, async, DEFAULT_TIMEOUT, callback);
    }

    private static void execute(String method, String url, String body, boolean async, int timeout, IHttpExecuteCallback callback) {
        Runnable request = () -> {
            // The code stays -1 unless a status line is read, so a failure to connect or a timeout
            // reports -1.
            int code = -1;
            String data;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                if (body != null) {
                    connection.setDoOutput(true);
                    // The content type is chosen only from the first character: "{\"a\":1}" is
                    // sent as JSON, while "a=1&b=2" or " {…}" with a leading space is sent as a
                    // form.
                    connection.setRequestProperty("Content-Type", body.startsWith("{")
                            ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                code = connection.getResponseCode();
                // For 4xx and 5xx answers, getInputStream would throw, so the error stream is read
                // and the callback gets the server's error body with its real status.
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                data = read(in);
                connection.disconnect();
            } catch (Exception e) {
                XGLog.w("http " + method + " " + url + " failed", e);
                // String.valueOf turns a null exception message into the text "null", so data is
                // never null.
                data = String.valueOf(e.getMessage());
            }
            // A null callback is allowed and makes the request fire-and-forget.
            if (callback != null) {
                callback.callback(code, data);
            }
        };
        // With async, the callback runs on a pool thread, not on the caller's or the UI thread.
        if (async) {
            EXECUTOR.execute(request);
        } else {
            request.run();
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        // getErrorStream can return null when the server sent no body, and that case reads as an
        // empty answer.
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The whole body is buffered in memory and decoded as UTF-8 whatever charset the
            // server declares.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
