/*
 * Builds the two role requests sent to the activity server under /game/role. One records a role's
 * details, and the other asks for the player's historical role names. Each body carries the auth
 * info and uid from AuthService and is encoded by HttpHelpUtils for the current channel. It is
 * posted to a URL ending in the channel id and app id, and the raw reply goes to the given
 * callback.
 */
package com.syverio.client.core.model;

import com.google.gson.Gson;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.utils.HttpUtils;
import com.syverio.client.api.utils.IHttpExecuteCallback;
import com.syverio.client.api.utils.XGHelpUtils;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.core.service.AuthService;
import com.syverio.client.core.utils.HttpHelpUtils;

import java.util.LinkedList;

import org.apache.http.NameValuePair;

public class RecordRoleInfoModel {

    /**
     * The whole RoleInfo is sent as a single JSON string in the roleInfo parameter, and
     * isCreateRole is passed through as the type value with no check.
     */
    public void RecordRoleInfo(RoleInfo roleInfo, String isCreateRole,String channelData, IHttpExecuteCallback callback) {
        LinkedList<NameValuePair> nameValuePairs = new LinkedList<>();
        XGHelpUtils.addParam(nameValuePairs, "authInfo", AuthService.getAuthInfo());
        XGHelpUtils.addParam(nameValuePairs, "uid", AuthService.getUid());
        XGHelpUtils.addParam(nameValuePairs, "roleInfo", new Gson().toJson(roleInfo));
        XGHelpUtils.addParam(nameValuePairs, "type", isCreateRole);
        XGHelpUtils.addParam(nameValuePairs, "ext", channelData);
        String requestBody = HttpHelpUtils.sendPostBodyMessage(nameValuePairs, XGInfo.getChannelId());
        String url = String.format("%s/game/role/recordRoleInfo/%s/%s", XGInfo.getXgActivityUrl(), XGInfo.getChannelId(), XGInfo.getXGAppId());
        HttpUtils.executeHttpPost(url, requestBody, true, callback);
    }

    public void QueryHistoricalRoleNames(String maxReturnCnt,IHttpExecuteCallback callback) {
        LinkedList<NameValuePair> nameValuePairs = new LinkedList<>();
        XGHelpUtils.addParam(nameValuePairs, "authInfo", AuthService.getAuthInfo());
        XGHelpUtils.addParam(nameValuePairs, "uid", AuthService.getUid());
        // maxReturnCnt is a string and is sent exactly as given, with no parsing or range check
        // here.
        XGHelpUtils.addParam(nameValuePairs, "maxReturnCnt", maxReturnCnt);
        String requestBody = HttpHelpUtils.sendPostBodyMessage(nameValuePairs, XGInfo.getChannelId());
        String url = String.format("%s/game/role/queryHistoricalRoleNames/%s/%s", XGInfo.getXgActivityUrl(), XGInfo.getChannelId(), XGInfo.getXGAppId());
        HttpUtils.executeHttpPost(url, requestBody, true, callback);
    }

}
