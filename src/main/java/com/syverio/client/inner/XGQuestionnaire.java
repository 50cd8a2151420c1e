package com.syverio.client.inner;

import com.syverio.client.api.IQuestionnaire;

/**
 * The optional questionnaire module (com.syverio.xgquestionnaire.XGQuestionnaireFactory).
 */
public interface XGQuestionnaire extends IQuestionnaire {
}
