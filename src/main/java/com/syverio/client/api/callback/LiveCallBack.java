/*
 * A single callback that carries a live feature's code, message and result object.
 */
package com.syverio.client.api.callback;

public interface LiveCallBack {
    void onLiveCallBack(int code, String msg, Object result);
}
