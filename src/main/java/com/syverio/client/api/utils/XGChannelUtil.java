package com.syverio.client.api.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The package's channels from the config: XgChannelId lists the ids and XgPlanId their plan ids
 * in the same order, both separated by ';' (or ','), e.g. "google;winner" and "101;102".
 */
public class XGChannelUtil {

    private static List<String> split(String value) {
        List<String> list = new ArrayList<>();
        for (String item : value.split("[;,]")) {
            if (!item.trim().isEmpty()) {
                list.add(item.trim());
            }
        }
        return list;
    }

    public static List<String> getChannelIds() {
        return split(XGInfo.getValue("XgChannelId", ""));
    }

    /**
     * All the package's channel ids as one text, e.g. "google;winner".
     */
    public static String getPackageChannelIds() {
        return String.join(";", getChannelIds());
    }

    /**
     * The plan id at the channel's place in XgPlanId; the first one when the channel is not
     * listed or has no own plan.
     */
    public static String getPayPlanIdByChannelId(String channelId) {
        List<String> planIds = split(XGInfo.getXGPlanId());
        if (planIds.isEmpty()) {
            return "";
        }
        int index = getChannelIds().indexOf(channelId);
        return index >= 0 && index < planIds.size() ? planIds.get(index) : planIds.get(0);
    }

    public static String getLoginPlanId() {
        return getPayPlanIdByChannelId(getLoginChannelId());
    }

    /**
     * XgLoginChannelId, else the first channel id.
     */
    private static String getLoginChannelId() {
        List<String> ids = getChannelIds();
        return XGInfo.getValue("XgLoginChannelId", ids.isEmpty() ? "" : ids.get(0));
    }

    public static boolean isLoginChannel(String channelId) {
        return StringUtil.equals(getLoginChannelId(), channelId);
    }

    /**
     * XgPayChannelId, else the first channel id.
     */
    public static boolean isPayChannel(String channelId) {
        List<String> ids = getChannelIds();
        return StringUtil.equals(XGInfo.getValue("XgPayChannelId", ids.isEmpty() ? "" : ids.get(0)), channelId);
    }
}
