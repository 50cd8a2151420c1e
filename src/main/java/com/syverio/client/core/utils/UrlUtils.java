/*
 * Extends a URL's query string while keeping the parameters it already has.
 */
package com.syverio.client.core.utils;

import android.net.Uri;

import java.util.Map;

public class UrlUtils {

    /**
     * Appends each pair, URL-encoded, to the url's query.
     */
    public static String appendParams(String url, Map<String, Object> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // A null value is sent as the text "null". The map's iteration order sets the
            // parameter order.
            builder.appendQueryParameter(param.getKey(), String.valueOf(param.getValue()));
        }
        return builder.build().toString();
    }
}
