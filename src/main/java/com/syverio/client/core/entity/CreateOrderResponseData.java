/*
 * Data part of a create-order reply, filled field by field through its setters. Of its fields only
 * the trade number, the prepay id and the sign can be read back, and CreateOrderResponse hands out
 * the trade number. Any field the reply leaves out stays null.
 */
package com.syverio.client.core.entity;

public class CreateOrderResponseData {
    private String channelAppId;
    private String xgAppId;
    private String channelId;
    private String planId;
    private String uid;
    private String tradeNo;
    private String channelTradeNo;
    // the channel's product id (Google Play) or prepay id
    private String prepayId;
    private String nonceStr;
    private String customInfo;
    private String gameTradeNo;
    private String tokenUrl;
    private String submitTime;
    /**
     * The sign that came with the reply data.
     */
    private String sign;

    public void setChannelAppId(String channelAppId) { this.channelAppId = channelAppId; }
    public void setXgAppId(String xgAppId) { this.xgAppId = xgAppId; }
    public void setChannelId(String channelId) { this.channelId = channelId; }
    public void setPlanId(String planId) { this.planId = planId; }
    public void setUid(String uid) { this.uid = uid; }
    /**
     * Null when the reply had no tradeNo; CreateOrderResponse.getTradeNo returns "" only when the
     * whole data part is missing.
     */
    public String getTradeNo() { return tradeNo; }
    public void setTradeNo(String tradeNo) { this.tradeNo = tradeNo; }
    public void setChannelTradeNo(String channelTradeNo) { this.channelTradeNo = channelTradeNo; }
    /**
     * Gives the value described on the field above, or null when the reply did not include it.
     */
    public String getPrepayId() { return prepayId; }
    public void setPrepayId(String prepayId) { this.prepayId = prepayId; }
    public void setNonceStr(String nonceStr) { this.nonceStr = nonceStr; }
    public void setCustomInfo(String customInfo) { this.customInfo = customInfo; }
    public void setGameTradeNo(String gameTradeNo) { this.gameTradeNo = gameTradeNo; }
    public void setTokenUrl(String tokenUrl) { this.tokenUrl = tokenUrl; }
    public void setSubmitTime(String submitTime) { this.submitTime = submitTime; }
    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }
}
