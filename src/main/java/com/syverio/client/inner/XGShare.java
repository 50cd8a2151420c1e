package com.syverio.client.inner;

import com.syverio.client.api.IShare;

/**
 * The optional share module (com.syverio.xgshare.client.XGShareFactory).
 */
public interface XGShare extends IShare {
}
