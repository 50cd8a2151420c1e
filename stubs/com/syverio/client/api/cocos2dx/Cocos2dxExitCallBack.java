// Stand-in for the Cocos2d-x game's native receiver Cocos2dxExitCallBack: in a game its methods are
// static natives implemented in the game's C++. Here each call is recorded and printed.
package com.syverio.client.api.cocos2dx;

import standin.EngineReceiver;

public class Cocos2dxExitCallBack {
    public static void onNoChannelExiter() {
        EngineReceiver.record("Cocos2d-x", "Cocos2dxExitCallBack.onNoChannelExiter");
    }

    public static void doExit() {
        EngineReceiver.record("Cocos2d-x", "Cocos2dxExitCallBack.doExit");
    }
}
