/*
 * Questionnaire callbacks: finishing passes the gift info, and refreshing passes the questionnaire
 * name.
 */
package com.syverio.client.api.callback;

public interface QuestionnaireCallBack {
    void doFinishQuestionnaire(String giftInfo);

    void doFreshQuestionnaire(String questionnaireName);
}
