/*
 * Holds one adapter per media SDK in a fixed array, and adapter picks one by index.
 */
package com.fenredor.data.client.whalesdk.impl.media;

import standin.MediaSdk;

/**
 * One adapter for each media SDK: Ocean Engine and GDT.
 */
public class MediaSdkManager {

    public static final int OCEAN = 0;

    public static final int GDT = 1;

    private static final MediaSdkManager instance = new MediaSdkManager();

    private final MediaSdkAdapter[] adapters = {new MediaSdkAdapter(MediaSdk.OCEAN), new MediaSdkAdapter(MediaSdk.GDT)};

    public static MediaSdkManager getInstance() {
        return instance;
    }

    /**
     * OCEAN gives index 0 and GDT 1; any other value throws ArrayIndexOutOfBoundsException.
     */
    public MediaSdkAdapter adapter(int media) {
        return adapters[media];
    }
}
