package com.fenredor.data.client.whalesdk.impl.utils;

import android.content.Context;

/**
 * The whale SDK's own values, kept in its preferences file so that they outlive the process.
 */
public class PreferenceUtil {

    private static final String PREFERENCE_NAME = "whalesdk";

    public static int get(Context context, String key, int defaultValue) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void write(Context context, String key, int value) {
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
