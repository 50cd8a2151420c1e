// Stand-in for the Cocos2d-x game's native receiver Cocos2dxShareCallBack: in a game its methods are
// static natives implemented in the game's C++. Here each call is recorded and printed.
package com.syverio.client.api.cocos2dx;

import standin.EngineReceiver;

public class Cocos2dxShareCallBack {
    public static void onShareSuccess(String json) {
        EngineReceiver.record("Cocos2d-x", "Cocos2dxShareCallBack.onShareSuccess", json);
    }

    public static void onShareFail(String json) {
        EngineReceiver.record("Cocos2d-x", "Cocos2dxShareCallBack.onShareFail", json);
    }
}
