/*
 * Holds a challenge request's title, message and custom params, read by parseJson from keys of the
 * same names, with "" when a key is missing.
 */
package com.syverio.client.api.entity;

import org.json.JSONObject;

public class RequestChallengeInfo {
    private String title;
    private String message;
    private String customParams;

    public static RequestChallengeInfo parseJson(JSONObject json) {
        RequestChallengeInfo info = new RequestChallengeInfo();
        info.title = json.optString("title");
        info.message = json.optString("message");
        info.customParams = json.optString("customParams");
        return info;
    }
}
