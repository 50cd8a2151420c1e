package com.fenredor.data.client.whalesdk.impl;

import com.syverio.client.api.utils.XGInfo;

/**
 * The app and channel the whale SDK reports for: those of the SDK's config.
 */
public class WhaleSDKConfig {

    public static String getXGAppId() {
        return XGInfo.getXGAppId();
    }

    public static String getChannelId() {
        return XGInfo.getChannelId();
    }
}
