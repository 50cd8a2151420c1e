/*
 * A mobile binding record (mobile, uid, server, zone, role id and role name) built from JSON by
 * parseJson and then read or changed through plain accessors. Every field is a String, so numeric
 * ids sent by a server arrive as text.
 */
package com.syverio.client.api.entity;

import org.json.JSONObject;

public class BindMobileInfo {
    private String mobile;
    private String uid;
    private String serverId;
    private String zoneId;
    private String roleId;
    private String roleName;

    /**
     * Each field uses optString, so a missing key gives "" and a number is turned into its text;
     * for example, "uid": 123 becomes "123".
     */
    public static BindMobileInfo parseJson(JSONObject json) {
        BindMobileInfo info = new BindMobileInfo();
        info.mobile = json.optString("mobile");
        info.uid = json.optString("uid");
        info.serverId = json.optString("serverId");
        info.zoneId = json.optString("zoneId");
        info.roleId = json.optString("roleId");
        info.roleName = json.optString("roleName");
        return info;
    }

    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getZoneId() { return zoneId; }
    public void setZoneId(String zoneId) { this.zoneId = zoneId; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
}
