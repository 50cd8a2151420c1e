/*
 * Reports browser bind-page opening: plain success, or failure with code and message.
 */
package com.syverio.client.api.callback;

public interface BindInfoToGameWithBrowserCallback {
    void onBindInfoToGameWithBrowserOpenSuccess();

    void onBindInfoToGameWithBrowserOpenFail(int code, String msg);
}
