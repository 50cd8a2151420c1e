// Stand-in for the Cocos2d-x game's native receiver Cocos2dxQueryMobileInfoCallBack: in a game its methods are
// static natives implemented in the game's C++. Here each call is recorded and printed.
package com.syverio.client.api.cocos2dx;

import standin.EngineReceiver;

public class Cocos2dxQueryMobileInfoCallBack {
    public static void onGetBindInfo(int code, String msg) {
        EngineReceiver.record("Cocos2d-x", "Cocos2dxQueryMobileInfoCallBack.onGetBindInfo", code, msg);
    }

    public static void onGetBindInfoByUid(int code, String msg) {
        EngineReceiver.record("Cocos2d-x", "Cocos2dxQueryMobileInfoCallBack.onGetBindInfoByUid", code, msg);
    }

    public static void onGetBindInfoByMobile(int code, String msg) {
        EngineReceiver.record("Cocos2d-x", "Cocos2dxQueryMobileInfoCallBack.onGetBindInfoByMobile", code, msg);
    }
}
