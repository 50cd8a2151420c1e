/*
 * Supplies the Activity that a Unity host is currently running in.
 */
package com.syverio.client.api.unity3d;

import android.app.Activity;

public interface IUnity3DAdapter {
    Activity getCurrentActivity();
}
