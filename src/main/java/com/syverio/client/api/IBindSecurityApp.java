/*
 * Binds with auth and extra info as text, answering through its callback.
 */
package com.syverio.client.api;

import com.syverio.client.api.callback.BindSecurityAppCallback;

public interface IBindSecurityApp {
    void bind(String authInfo, String extendInfo, BindSecurityAppCallback callback);
}
