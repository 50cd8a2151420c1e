/*
 * Holds an invite's title, message and custom params, read from JSON by parseJson with "" for any
 * missing key.
 */
package com.syverio.client.api.entity;

import org.json.JSONObject;

public class InviteInfo {
    private String title;
    private String message;
    private String customParams;

    public static InviteInfo parseJson(JSONObject json) {
        InviteInfo info = new InviteInfo();
        info.title = json.optString("title");
        info.message = json.optString("message");
        info.customParams = json.optString("customParams");
        return info;
    }
}
