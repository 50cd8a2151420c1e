/*
 * The outcome of one payment: a status code and message, the game's and the SDK's trade numbers,
 * and the channel's own code and message. toJson writes these six fields under the same keys that
 * the Unity bridge uses for its pay callbacks.
 */
package com.syverio.client.api.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResult {
    private int code;
    private String msg;
    private String gameTradeNo;
    private String xgTradeNo;
    private String channelCode;
    private String channelMsg;

    public PayResult(int code, String msg, String gameTradeNo) {
        // This short form is used when only the game's trade number is known. It sets the SDK
        // trade number and both channel fields to "" so that they are never null.
        this(code, msg, gameTradeNo, "", "", "");
    }

    public PayResult(int code, String msg, String gameTradeNo, String xgTradeNo, String channelCode, String channelMsg) {
        this.code = code;
        this.msg = msg;
        this.gameTradeNo = gameTradeNo;
        this.xgTradeNo = xgTradeNo;
        this.channelCode = channelCode;
        this.channelMsg = channelMsg;
    }

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public String getGameTradeNo() { return gameTradeNo; }
    public String getXgTradeNo() { return xgTradeNo; }
    public String getChannelCode() { return channelCode; }
    public void setChannelCode(String channelCode) { this.channelCode = channelCode; }
    public String getChannelMsg() { return channelMsg; }
    public void setChannelMsg(String channelMsg) { this.channelMsg = channelMsg; }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            // If a field is null, org.json's put drops its key rather than writing a null value,
            // so a null msg makes "msg" absent from the output.
            json.put("code", code).put("msg", msg).put("gameTradeNo", gameTradeNo).put("xgTradeNo", xgTradeNo)
                    .put("channelCode", channelCode).put("channelMsg", channelMsg);
        } catch (JSONException e) {
            // only non-finite numbers throw; there are none
        }
        return json.toString();
    }
}
