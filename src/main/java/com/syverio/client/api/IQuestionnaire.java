/*
 * Init takes the callback, open sizes the view as percentages of width and height, and the two
 * refresh calls pass the role and mission, as separate fields or as a QuestInfo.
 */
package com.syverio.client.api;

import android.app.Activity;

import com.syverio.client.api.callback.QuestionnaireCallBack;
import com.syverio.client.api.entity.QuestInfo;
import com.syverio.client.api.entity.RoleInfo;

public interface IQuestionnaire {
    void initQuestionnaire(Activity activity, QuestionnaireCallBack callBack);

    void openXgQuestionnaire(Activity activity, int widthPercent, int heightPercent, String customParams);

    void refreshQuestionnaire(RoleInfo roleInfo, String missionId, String missionName, String customParams);

    void refreshQuestionnaireByQuestInfo(RoleInfo roleInfo, QuestInfo questInfo);
}
