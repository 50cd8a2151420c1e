/*
 * Thin wrapper over android.util.Log that files every message under the single tag SYVERIO, at
 * debug, info, warning and error level, the last two optionally with a throwable's stack trace.
 */
package com.syverio.client.api.utils;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public class XGLog {
    private static final String TAG = "SYVERIO";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void w(String msg, Throwable tr) {
        Log.w(TAG, msg, tr);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
