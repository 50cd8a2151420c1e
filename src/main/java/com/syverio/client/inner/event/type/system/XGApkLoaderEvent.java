package com.syverio.client.inner.event.type.system;

import android.content.Context;

import dalvik.system.DexClassLoader;

/**
 * Posted when SDKFactory has made a class loader for an apk in the private syverio dir.
 */
public class XGApkLoaderEvent {
    public final String dexPath;
    public final String optDir;
    public final DexClassLoader classLoader;
    public final Context context;

    public XGApkLoaderEvent(String dexPath, String optDir, DexClassLoader classLoader, Context context) {
        this.dexPath = dexPath;
        this.optDir = optDir;
        this.classLoader = classLoader;
        this.context = context;
    }
}
