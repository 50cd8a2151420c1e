/*
 * Carries a payment request as the game describes it: the role that pays, the product, the amounts
 * and the game's own trade reference. It is built only by parseJson and exposes read-only getters.
 * Quantity, unit price and both amounts are ints, and every other field is a String, so a missing
 * numeric key reads as 0 and a missing text key reads as "".
 */
package com.syverio.client.api.entity;

import org.json.JSONObject;

/**
 * What the game asks to pay. Amounts are in the currency's smallest unit (e.g. cents).
 */
public class PayInfo {
    private String uid;
    private String zoneId;
    private String serverId;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String roleVipLevel;
    private String currencyName;
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * These four int fields hold counts and amounts in the smallest currency unit, so a price of
     * 6.00 arrives as 600.
     */
    private int productQuantity;
    private int productUnitPrice;
    private int totalAmount;
    private int payAmount;
    /**
     * payQuantity is kept as text, unlike the int productQuantity, and is returned exactly as it
     * was given.
     */
    private String payQuantity;
    private String customInfo;
    private String gameTradeNo;
    private String gameCallbackUrl;
    private String additionalParams;

    /**
     * Reads the members of the same names; missing ones stay empty (or 0).
     */
    public static PayInfo parseJson(JSONObject json) {
        PayInfo info = new PayInfo();
        info.uid = json.optString("uid");
        info.zoneId = json.optString("zoneId");
        info.serverId = json.optString("serverId");
        info.roleId = json.optString("roleId");
        info.roleName = json.optString("roleName");
        info.roleLevel = json.optString("roleLevel");
        info.roleVipLevel = json.optString("roleVipLevel");
        info.currencyName = json.optString("currencyName");
        info.productId = json.optString("productId");
        info.productName = json.optString("productName");
        info.productDesc = json.optString("productDesc");
        // optInt gives 0 for an absent key or one it cannot read as a number. A numeric string
        // such as "5" is parsed to 5.
        info.productQuantity = json.optInt("productQuantity");
        info.productUnitPrice = json.optInt("productUnitPrice");
        info.totalAmount = json.optInt("totalAmount");
        info.payAmount = json.optInt("payAmount");
        info.payQuantity = json.optString("payQuantity");
        info.customInfo = json.optString("customInfo");
        info.gameTradeNo = json.optString("gameTradeNo");
        info.gameCallbackUrl = json.optString("gameCallbackUrl");
        info.additionalParams = json.optString("additionalParams");
        return info;
    }

    /**
     * There are no setters, so once parseJson returns, the values stay as they were read.
     */
    public String getUid() { return uid; }
    public String getZoneId() { return zoneId; }
    public String getServerId() { return serverId; }
    public String getRoleId() { return roleId; }
    public String getRoleName() { return roleName; }
    public String getRoleLevel() { return roleLevel; }
    public String getRoleVipLevel() { return roleVipLevel; }
    public String getCurrencyName() { return currencyName; }
    public String getProductId() { return productId; }
    public String getProductName() { return productName; }
    public String getProductDesc() { return productDesc; }
    public int getProductQuantity() { return productQuantity; }
    public int getProductUnitPrice() { return productUnitPrice; }
    public int getTotalAmount() { return totalAmount; }
    public int getPayAmount() { return payAmount; }
    public String getPayQuantity() { return payQuantity; }
    public String getCustomInfo() { return customInfo; }
    public String getGameTradeNo() { return gameTradeNo; }
    public String getGameCallbackUrl() { return gameCallbackUrl; }
    public String getAdditionalParams() { return additionalParams; }
}
