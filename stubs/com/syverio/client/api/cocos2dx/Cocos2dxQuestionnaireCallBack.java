// Stand-in for the Cocos2d-x game's native receiver Cocos2dxQuestionnaireCallBack: in a game its methods are
// static natives implemented in the game's C++. Here each call is recorded and printed.
package com.syverio.client.api.cocos2dx;

import standin.EngineReceiver;

public class Cocos2dxQuestionnaireCallBack {
    public static void doFinishQuestionnaire(String giftInfo) {
        EngineReceiver.record("Cocos2d-x", "Cocos2dxQuestionnaireCallBack.doFinishQuestionnaire", giftInfo);
    }

    public static void doFreshQuestionnaire(String questionnaireName) {
        EngineReceiver.record("Cocos2d-x", "Cocos2dxQuestionnaireCallBack.doFreshQuestionnaire", questionnaireName);
    }
}
