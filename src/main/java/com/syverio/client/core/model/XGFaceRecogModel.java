/*
 * Requests a face-recognition URL from the auth server. The body holds the uid derived from the
 * stored auth info, the device id and the scene. It also carries the current role's ids and a
 * state value when these exist, and the reply goes unchanged to the callback.
 */
package com.syverio.client.core.model;

import android.text.TextUtils;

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

public class XGFaceRecogModel {

    public void getFaceRecognitionUrl(String scene, String state, IHttpExecuteCallback callback) {
        LinkedList<NameValuePair> nameValuePairs = new LinkedList<>();
        XGHelpUtils.addParam(nameValuePairs, "uid", XGChannelCoreUtils.getUidByAuthInfo(XGInfo.getAuthInfo()));
        XGHelpUtils.addParam(nameValuePairs, "deviceId", XGInfo.getXGDeviceId());
        XGHelpUtils.addParam(nameValuePairs, "scene", scene);
        RoleInfo roleInfo = SYVERIO.getInstance().getCurrentRoleInfo();
        // Role fields are optional here, so this request can go out before any role is selected;
        // the body then simply lacks zoneId, serverId and roleId.
        if (roleInfo != null) {
            XGHelpUtils.addParam(nameValuePairs, "zoneId", roleInfo.getZoneId());
            XGHelpUtils.addParam(nameValuePairs, "serverId", roleInfo.getServerId());
            XGHelpUtils.addParam(nameValuePairs, "roleId", roleInfo.getRoleId());
        }
        // A null or empty state is left out of the body entirely rather than sent blank.
        if(!TextUtils.isEmpty(state)) {
            XGHelpUtils.addParam(nameValuePairs, "state", state);
        }

        String requestBody = HttpHelpUtils.sendPostBodyMessage(nameValuePairs, XGInfo.getChannelId());
        // The base here is the auth URL, not the activity URL used by the bind-info and role
        // requests.
        String url = String.format("%s/security/getFaceRecognitionUrl/%s/%s", XGInfo.getXGAuthUrl(), XGInfo.getChannelId(), XGInfo.getXGAppId());
        XGLog.i(String.format("getFaceRecognitionUrl , request url: %S request body : %s", url, requestBody));
        HttpUtils.executeHttpPost(url, requestBody, true, callback);
    }

}
