/*
 * The outcome of a share: a result object on success, or an error object on failure.
 */
package com.syverio.client.api.callback;

public interface ShareCallBack {
    void onShareSuccess(Object result);

    void onShareFail(Object error);
}
