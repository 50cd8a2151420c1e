package com.syverio.client.api.unity3d;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * Loaded by name by SYVERIOUnity3DWrapper: the activity Unity runs in.
 */
public class SYVERIOUnity3DAdapter implements IUnity3DAdapter {
    @Override
    public Activity getCurrentActivity() {
        return UnityPlayer.currentActivity;
    }
}
