package com.syverio.client.inner;

import com.syverio.client.api.IFeedback;

/**
 * The optional feedback module (com.velberia.xg.tako.XGFeedBackFactory).
 */
public interface XGFeedback extends IFeedback {
}
