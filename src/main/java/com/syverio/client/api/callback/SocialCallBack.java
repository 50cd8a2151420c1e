/*
 * A single social callback that carries a code, a message and a result object.
 */
package com.syverio.client.api.callback;

public interface SocialCallBack {
    void onSocialCallBack(int code, String msg, Object result);
}
