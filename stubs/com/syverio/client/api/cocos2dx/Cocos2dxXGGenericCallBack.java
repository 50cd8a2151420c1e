// Stand-in for the Cocos2d-x game's native receiver Cocos2dxXGGenericCallBack: in a game its methods are
// static natives implemented in the game's C++. Here each call is recorded and printed.
package com.syverio.client.api.cocos2dx;

import standin.EngineReceiver;

public class Cocos2dxXGGenericCallBack {
    public static void onXGGenericCallBack(int code, String customInfo, String json) {
        EngineReceiver.record("Cocos2d-x", "Cocos2dxXGGenericCallBack.onXGGenericCallBack", code, customInfo, json);
    }
}
