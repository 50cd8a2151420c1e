/*
 * Typed access to the SDK's private "syverio" SharedPreferences file: missing keys read as "", 0
 * or false, and each setter commits its own one-key edit.
 */
package com.syverio.client.api.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences, in the "syverio" file.
 */
public class XGSharePreferenceUtils {
    public static final String PREFERENCES_NAME = "syverio";
    private final SharedPreferences preferences;

    private XGSharePreferenceUtils(Context context) {
        // The application context is used, so a wrapper made from an Activity does not hold that
        // Activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each call builds a new wrapper, but all of them read and write the same named preferences
     * file.
     */
    public static XGSharePreferenceUtils getInstance(Context context) {
        return new XGSharePreferenceUtils(context);
    }

    public boolean contains(String key) {
        // Tells a stored "", 0 or false apart from a key never written, which the getters cannot
        // do.
        return preferences.contains(key);
    }

    public String getStringValue(String key) {
        return preferences.getString(key, "");
    }

    public void setStringValue(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a failed write
        // is not reported here.
        preferences.edit().putString(key, value).apply();
    }

    public long getLongValue(String key) {
        return preferences.getLong(key, 0L);
    }

    public void setLongValue(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public boolean getBooleanValue(String key) {
        return preferences.getBoolean(key, false);
    }

    public void setBooleanValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
