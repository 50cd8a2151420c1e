// Stand-in for the Unreal game's native receiver of the SDK's callbacks: in a game this class
// declares `public static native void onCallBack(String method, String json)`, implemented in the
// game's C++. Here it records and prints each call.
package com.syverio.client.api.ue;

import standin.EngineReceiver;

public class SYVERIOUeNative {
    public static void onCallBack(String method, String json) {
        EngineReceiver.record("UE", "SYVERIOUeNative.onCallBack", method, json);
    }
}
