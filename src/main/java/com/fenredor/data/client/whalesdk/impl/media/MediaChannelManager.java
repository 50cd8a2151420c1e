package com.fenredor.data.client.whalesdk.impl.media;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The Ocean Engine channel (ad centre id) of this package: the application's meta-data
 * "OCEAN_CHANNEL", which an ad package sets; empty where none is set.
 */
public class MediaChannelManager {

    private static final String META_DATA_CHANNEL = "OCEAN_CHANNEL";

    private static final MediaChannelManager instance = new MediaChannelManager();

    private String channel;

    public static MediaChannelManager getInstance() {
        return instance;
    }

    /**
     * Forgets the channel read before, so that the next getChannel reads it again.
     */
    public void init() {
        channel = null;
    }

    public String getChannel(Context context) {
        if (channel == null) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                channel = info.metaData == null ? "" : info.metaData.getString(META_DATA_CHANNEL, "");
            } catch (PackageManager.NameNotFoundException e) {
                channel = "";
            }
        }
        return channel;
    }
}
