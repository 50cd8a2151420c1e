// Stand-in for the Cocos2d-x game's native receiver Cocos2dxActivityCallBack: in a game its methods are
// static natives implemented in the game's C++. Here each call is recorded and printed.
package com.syverio.client.api.cocos2dx;

import standin.EngineReceiver;

public class Cocos2dxActivityCallBack {
    public static void onSendCaptchaFinish(int code, String msg) {
        EngineReceiver.record("Cocos2d-x", "Cocos2dxActivityCallBack.onSendCaptchaFinish", code, msg);
    }

    public static void onBindMobileFinish(int code, String msg) {
        EngineReceiver.record("Cocos2d-x", "Cocos2dxActivityCallBack.onBindMobileFinish", code, msg);
    }

    public static void onExchangeGiftCodeFinish(int code, String msg) {
        EngineReceiver.record("Cocos2d-x", "Cocos2dxActivityCallBack.onExchangeGiftCodeFinish", code, msg);
    }
}
