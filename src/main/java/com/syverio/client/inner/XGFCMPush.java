package com.syverio.client.inner;

import com.syverio.client.api.IPush;
import com.syverio.client.api.IXGFCMPush;

/**
 * The optional push module (com.syverio.officialpush.FcmPush.getInstance()).
 */
public interface XGFCMPush extends IPush, IXGFCMPush {
}
