/*
 * Builds the POST request that asks the activity server for a bind-info-to-game URL. The body
 * holds the device id, the popup mode, the current role's zone, server and role ids, the channel
 * features and the login auth info. It is addressed by channel id and app id, and the server's
 * reply goes unchanged to the caller's callback.
 */
package com.syverio.client.core.model;

import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.utils.HttpUtils;
import com.syverio.client.api.utils.IHttpExecuteCallback;
import com.syverio.client.api.utils.XGHelpUtils;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.utils.HttpHelpUtils;
import com.syverio.client.core.utils.XGChannelCoreUtils;

import java.util.LinkedList;

import org.apache.http.NameValuePair;

public class BindInfoToGameModel {

    public void getBindInfoToGameUrl(String popWindowMode, String channelFeatures, IHttpExecuteCallback callback) {
        LinkedList<NameValuePair> nameValuePairs = new LinkedList<>();
        // A current role must already be set, because its zone, server and role ids are read
        // directly below.
        RoleInfo roleInfo = SYVERIO.getInstance().getCurrentRoleInfo();
        XGHelpUtils.addParam(nameValuePairs, "deviceId", XGInfo.getXGDeviceId());
        XGHelpUtils.addParam(nameValuePairs, "type", popWindowMode);
        XGHelpUtils.addParam(nameValuePairs, "zoneId", roleInfo.getZoneId());
        XGHelpUtils.addParam(nameValuePairs, "serverId", roleInfo.getServerId());
        XGHelpUtils.addParam(nameValuePairs, "ext", channelFeatures);

        XGHelpUtils.addParam(nameValuePairs, "authInfo", XGInfo.getAuthInfo());
        // The uid is derived from the same stored auth info that is sent just above.
        XGHelpUtils.addParam(nameValuePairs, "uid", XGChannelCoreUtils.getUidByAuthInfo(XGInfo.getAuthInfo()));
        XGHelpUtils.addParam(nameValuePairs, "roleId", roleInfo.getRoleId());
        String requestBody = HttpHelpUtils.sendPostBodyMessage(nameValuePairs, XGInfo.getChannelId());

        String url = String.format("%s/bindInfoToGame/genUrl/%s/%s", XGInfo.getXgActivityUrl(), XGInfo.getChannelId(), XGInfo.getXGAppId());
        // %S upper-cases the URL in this log line only; the request itself uses the URL as built.
        XGLog.i(String.format("getBindInfoToGameUrl , request url: %S request body : %s", url, requestBody));
        HttpUtils.executeHttpPost(url, requestBody, true, callback);
    }

}
