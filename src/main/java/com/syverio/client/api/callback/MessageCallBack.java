/*
 * Push-message callbacks that each take one string. The Unity bridge sends most of them under
 * "msg" and the device token under "token".
 */
package com.syverio.client.api.callback;

public interface MessageCallBack {
    void openActivity(String msg);

    void openUrl(String msg);

    void launchApp(String msg);

    void dealWithCustomAction(String msg);

    void dealWithCustomMessage(String msg);

    void dealWithDeviceToken(String token);

    void dealWithNotificationMessage(String msg);
}
