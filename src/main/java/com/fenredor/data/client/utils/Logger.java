package com.fenredor.data.client.utils;

import android.util.Log;

/**
 * Logs under one tag for each class of the data SDK.
 */
public class Logger {

    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void w(String message) {
        Log.w(tag, String.valueOf(message));
    }

    public void e(String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
