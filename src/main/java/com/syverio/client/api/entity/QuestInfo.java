package com.syverio.client.api.entity;

import org.json.JSONObject;

/**
 * The mission a questionnaire is refreshed for: the same values refreshQuestionnaire takes.
 */
public class QuestInfo {
    private String missionId;
    private String missionName;
    private String customParams;

    public static QuestInfo parseJson(JSONObject json) {
        QuestInfo info = new QuestInfo();
        info.missionId = json.optString("missionId");
        info.missionName = json.optString("missionName");
        info.customParams = json.optString("customParams");
        return info;
    }
}
