/*
 * Receives announcement results as code, message and an untyped object.
 */
package com.syverio.client.api.callback;

public interface AnnounceCallBack {
    void onAnnounceCallBack(int code, String msg, Object result);
}
