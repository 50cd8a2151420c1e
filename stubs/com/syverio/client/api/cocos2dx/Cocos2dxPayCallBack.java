// Stand-in for the Cocos2d-x game's native receiver Cocos2dxPayCallBack: in a game its methods are
// static natives implemented in the game's C++. Here each call is recorded and printed.
package com.syverio.client.api.cocos2dx;

import standin.EngineReceiver;

public class Cocos2dxPayCallBack {
    public static void onPaySuccess(int code, String msg, String gameTradeNo, String xgTradeNo) {
        EngineReceiver.record("Cocos2d-x", "Cocos2dxPayCallBack.onPaySuccess", code, msg, gameTradeNo, xgTradeNo);
    }

    public static void onPayFail(int code, String msg, String gameTradeNo, String channelCode, String channelMsg) {
        EngineReceiver.record("Cocos2d-x", "Cocos2dxPayCallBack.onPayFail", code, msg, gameTradeNo, channelCode, channelMsg);
    }

    public static void onPayCancel(int code, String msg, String gameTradeNo, String channelCode, String channelMsg) {
        EngineReceiver.record("Cocos2d-x", "Cocos2dxPayCallBack.onPayCancel", code, msg, gameTradeNo, channelCode, channelMsg);
    }

    public static void onPayProgress(int code, String msg, String gameTradeNo, String channelCode, String channelMsg) {
        EngineReceiver.record("Cocos2d-x", "Cocos2dxPayCallBack.onPayProgress", code, msg, gameTradeNo, channelCode, channelMsg);
    }

    public static void onPayOthers(int code, String msg, String gameTradeNo, String channelCode, String channelMsg) {
        EngineReceiver.record("Cocos2d-x", "Cocos2dxPayCallBack.onPayOthers", code, msg, gameTradeNo, channelCode, channelMsg);
    }
}
