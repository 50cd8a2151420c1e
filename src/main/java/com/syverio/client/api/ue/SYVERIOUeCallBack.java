package com.syverio.client.api.ue;

import com.syverio.client.api.unity3d.SYVERIOUnity3DCallBack;

/**
 * Hands every SDK callback to the Unreal game: the same method names and JSON payloads as Unity's,
 * through the engine's native receiver SYVERIOUeNative.onCallBack(method, json), whose C++ side is
 * the game's.
 */
public class SYVERIOUeCallBack extends SYVERIOUnity3DCallBack {

    public SYVERIOUeCallBack() {
        super(null);
    }

    @Override
    protected void deliver(String method, String json) {
        SYVERIOUeNative.onCallBack(method, json);
    }
}
