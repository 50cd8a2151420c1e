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

    public static MediaChannelManager getInstance() {
        return instance;
    }

    /**
     * Nothing to set up: getChannel reads the meta-data each time.
     */
    public void init() {
    }

    public String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? "" : info.metaData.getString(META_DATA_CHANNEL, "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
