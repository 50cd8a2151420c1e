// Stand-in for the Cocos2d-x game's native receiver Cocos2dMessageCallBack: in a game its methods are
// static natives implemented in the game's C++. Here each call is recorded and printed.
package com.syverio.client.api.cocos2dx;

import standin.EngineReceiver;

public class Cocos2dMessageCallBack {
    public static void openActivity(String msg) {
        EngineReceiver.record("Cocos2d-x", "Cocos2dMessageCallBack.openActivity", msg);
    }

    public static void openUrl(String msg) {
        EngineReceiver.record("Cocos2d-x", "Cocos2dMessageCallBack.openUrl", msg);
    }

    public static void launchApp(String msg) {
        EngineReceiver.record("Cocos2d-x", "Cocos2dMessageCallBack.launchApp", msg);
    }

    public static void dealWithCustomAction(String msg) {
        EngineReceiver.record("Cocos2d-x", "Cocos2dMessageCallBack.dealWithCustomAction", msg);
    }

    public static void dealWithCustomMessage(String msg) {
        EngineReceiver.record("Cocos2d-x", "Cocos2dMessageCallBack.dealWithCustomMessage", msg);
    }

    public static void dealWithDeviceToken(String msg) {
        EngineReceiver.record("Cocos2d-x", "Cocos2dMessageCallBack.dealWithDeviceToken", msg);
    }

    public static void dealWithNotificationMessage(String msg) {
        EngineReceiver.record("Cocos2d-x", "Cocos2dMessageCallBack.dealWithNotificationMessage", msg);
    }
}
