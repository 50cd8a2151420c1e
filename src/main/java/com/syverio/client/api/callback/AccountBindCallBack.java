/*
 * Receives an account-bind outcome as code, message and untyped result.
 */
package com.syverio.client.api.callback;

public interface AccountBindCallBack {
    void onAccountBindState(int code, String msg, Object result);
}
