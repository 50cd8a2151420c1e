package com.syverio.client.api.utils;

import org.json.JSONObject;

public class JSONUtils {

    /**
     * "" for a missing or null key. A null object throws, as callers expect.
     */
    public static String getString(JSONObject jsonObject, String key) {
        return jsonObject.isNull(key) ? "" : jsonObject.optString(key);
    }
}
