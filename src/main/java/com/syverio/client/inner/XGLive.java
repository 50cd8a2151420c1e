package com.syverio.client.inner;

import com.syverio.client.api.ILive;

/**
 * The optional live-streaming module (com.xsj.client.xglive.XgLiveSdk.getInstance()).
 */
public interface XGLive extends ILive {
}
