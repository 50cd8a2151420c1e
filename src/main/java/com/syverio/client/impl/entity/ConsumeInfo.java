/*
 * Holds a purchase's raw data and signature, optionally with role info and a plan id, and writes
 * them by hand into a JSON string. When role info is set, toJsonStr adds roleId, uid, zoneId,
 * serverId and planId; otherwise only the two purchase fields appear.
 */
package com.syverio.client.impl.entity;

import com.syverio.client.api.entity.RoleInfo;

public class ConsumeInfo {

    public ConsumeInfo(String purchaseData, String signature) {
        this.purchaseData = purchaseData;
        this.signature = signature;
    }

    public ConsumeInfo(String purchaseData, String signature, RoleInfo roleInfo, String planId) {
        this.purchaseData = purchaseData;
        this.signature = signature;
        this.roleInfo = roleInfo;
        this.planId = planId;
    }

    private String purchaseData;
    private String signature;

    private RoleInfo roleInfo;

    /**
     * Stays empty unless the four-argument constructor sets it, and is written only in the
     * role-info form.
     */
    private String planId = "";

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignature() {
        return signature;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String toJsonStr() {
        String jsonStr;

        if (roleInfo != null) {
            // Only purchaseData has its double quotes escaped, so a JSON payload nests as a string
            // value: {"a":1} becomes {\"a\":1}. The other values go in as they are.
            jsonStr = "{\"INAPP_PURCHASE_DATA\":\"" + purchaseData.replace("\"", "\\\"") + "\"" + ",\"INAPP_DATA_SIGNATURE\":\""
                    + signature + "\",\"roleId\":\"" + roleInfo.getRoleId() + "\",\"uid\":\"" + roleInfo.getUid() + "\",\"zoneId\":\"" + roleInfo.getZoneId() +
                    "\",\"serverId\":\"" + roleInfo.getServerId() + "\",\"planId\":\"" + planId + "\"}";
        } else {
            jsonStr = "{\"INAPP_PURCHASE_DATA\":\"" + purchaseData.replace("\"", "\\\"") + "\"" + ",\"INAPP_DATA_SIGNATURE\":\""
                    + signature + "\"}";
        }

        return jsonStr;

    }

}
