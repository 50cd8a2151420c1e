package com.syverio.client.core.utils;

import com.syverio.client.api.utils.XGLog;

import org.json.JSONObject;

/**
 * The auth info is the JSON a channel reports with its login (AuthService.authInfo); its "uid"
 * member is the channel's user id.
 */
public class XGChannelCoreUtils {

    public static String getUidByAuthInfo(String authInfo) {
        try {
            return new JSONObject(authInfo).optString("uid");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The auth info with its uid replaced; unchanged when it is not JSON.
     */
    public static String setUidToAuthInfo(String uid, String authInfo) {
        try {
            return new JSONObject(authInfo).put("uid", uid).toString();
        } catch (Exception e) {
            XGLog.w("can not set uid to authInfo " + authInfo, e);
            return authInfo;
        }
    }
}
