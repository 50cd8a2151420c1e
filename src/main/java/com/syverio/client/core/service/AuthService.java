package com.syverio.client.core.service;

import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.utils.XGChannelCoreUtils;

import org.json.JSONObject;

/**
 * The auth info of a channel login: the JSON the channel reports with onLoginSuccess and the
 * SDK server checks. The current one is XGInfo's.
 */
public class AuthService {

    public static String authInfo(String channelId, String planId, String token, String uid, String checkSum) {
        JSONObject json = new JSONObject();
        try {
            json.put("channelId", channelId).put("planId", planId).put("token", token).put("uid", uid).put("checkSum", checkSum);
        } catch (Exception e) {
            XGLog.e("authInfo failed", e);
        }
        return json.toString();
    }

    public static String getAuthInfo() {
        return XGInfo.getAuthInfo();
    }

    public static String getUid() {
        return XGChannelCoreUtils.getUidByAuthInfo(getAuthInfo());
    }
}
