/*
 * Holds an achievement id, a step count and custom params read from JSON. parseJson gives "" for a
 * missing string key and 0 for a missing steps value.
 */
package com.syverio.client.api.entity;

import org.json.JSONObject;

public class AchivementInfo {
    private String achivementId;
    private int steps;
    private String customParams;

    public static AchivementInfo parseJson(JSONObject json) {
        AchivementInfo info = new AchivementInfo();
        info.achivementId = json.optString("achivementId");
        info.steps = json.optInt("steps");
        info.customParams = json.optString("customParams");
        return info;
    }
}
