package com.fenredor.data.client.whalesdk.impl;

import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.core.GameConfig;

/**
 * Which media SDKs get the key events, and the ad channel. Ocean Engine (Douyin) follows the game
 * config's enableReportDataToDouyin from the server; GDT follows the SDK config's
 * enableReportDataToGDT, off where the package does not set it.
 */
public class WhaleSDKRemoteConfig {

    private static final WhaleSDKRemoteConfig instance = new WhaleSDKRemoteConfig();

    public static WhaleSDKRemoteConfig getInstance() {
        return instance;
    }

    public boolean isOceanEnable() {
        return GameConfig.getInstance().enableReportDataToDouyin;
    }

    public boolean isGDTEnable() {
        return Boolean.parseBoolean(XGInfo.getValue("enableReportDataToGDT"));
    }

    /**
     * The SDK config's XgAdChannelId, as orders send it; "" where none is set.
     */
    public String getXgAdChannelId() {
        return XGInfo.getValue("XgAdChannelId", "");
    }
}
