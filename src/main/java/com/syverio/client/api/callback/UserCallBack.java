/*
 * Account lifecycle callbacks: init and login outcomes with the channel code, login cancel, and
 * logout. A successful login carries authInfo instead of a message.
 */
package com.syverio.client.api.callback;

public interface UserCallBack {
    void onInitSuccess(int code, String msg, String channelCode);

    void onInitFail(int code, String msg, String channelCode);

    void onLoginSuccess(int code, String authInfo);

    void onLoginFail(int code, String msg, String channelCode);

    void onLoginCancel(int code, String msg);

    void onLogoutFinish(int code, String msg);
}
