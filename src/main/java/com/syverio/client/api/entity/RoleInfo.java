/*
 * Holds the game's role (uid, zone, server, role id, name, level and VIP level) as plain String
 * fields. parseJson fills every field, and the accessors cover the four ids.
 */
package com.syverio.client.api.entity;

import org.json.JSONObject;

/**
 * The game's role; plain fields, so Gson writes it as the server reads it.
 */
public class RoleInfo {
    private String uid;
    private String zoneId;
    private String serverId;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String roleVipLevel;

    /**
     * Reads the members of the same names; missing ones stay "".
     */
    public static RoleInfo parseJson(JSONObject json) {
        // A field whose key is missing becomes "", and a numeric value becomes its text, so
        // "roleLevel": 30 is read as "30".
        RoleInfo info = new RoleInfo();
        info.uid = json.optString("uid");
        info.zoneId = json.optString("zoneId");
        info.serverId = json.optString("serverId");
        info.roleId = json.optString("roleId");
        info.roleName = json.optString("roleName");
        info.roleLevel = json.optString("roleLevel");
        info.roleVipLevel = json.optString("roleVipLevel");
        return info;
    }

    /**
     * The setters let callers correct the ids after parsing; they change only the field named and
     * check nothing.
     */
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getZoneId() { return zoneId; }
    public void setZoneId(String zoneId) { this.zoneId = zoneId; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
}
