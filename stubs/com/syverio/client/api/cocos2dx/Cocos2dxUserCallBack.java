// Stand-in for the Cocos2d-x game's native receiver Cocos2dxUserCallBack: in a game its methods are
// static natives implemented in the game's C++. Here each call is recorded and printed.
package com.syverio.client.api.cocos2dx;

import standin.EngineReceiver;

public class Cocos2dxUserCallBack {
    public static void onInitSuccess(int code, String msg, String channelCode) {
        EngineReceiver.record("Cocos2d-x", "Cocos2dxUserCallBack.onInitSuccess", code, msg, channelCode);
    }

    public static void onInitFail(int code, String msg, String channelCode) {
        EngineReceiver.record("Cocos2d-x", "Cocos2dxUserCallBack.onInitFail", code, msg, channelCode);
    }

    public static void onLoginSuccess(int code, String authInfo) {
        EngineReceiver.record("Cocos2d-x", "Cocos2dxUserCallBack.onLoginSuccess", code, authInfo);
    }

    public static void onLoginFail(int code, String msg, String channelCode) {
        EngineReceiver.record("Cocos2d-x", "Cocos2dxUserCallBack.onLoginFail", code, msg, channelCode);
    }

    public static void onLoginCancel(int code, String msg) {
        EngineReceiver.record("Cocos2d-x", "Cocos2dxUserCallBack.onLoginCancel", code, msg);
    }

    public static void onLogoutFinish(int code, String msg) {
        EngineReceiver.record("Cocos2d-x", "Cocos2dxUserCallBack.onLogoutFinish", code, msg);
    }
}
