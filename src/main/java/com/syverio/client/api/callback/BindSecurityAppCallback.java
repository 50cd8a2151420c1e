/*
 * Receives a security-token fetch result as code, message and JSON string.
 */
package com.syverio.client.api.callback;

public interface BindSecurityAppCallback {
    void onGetSecurityTokenFinish(int code, String msg, String json);
}
