package com.syverio.client.api.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An answer of the SDK's activity server: {"code":0,"msg":"...","data":...}; code 0 is success.
 */
public class ResponseInfo {
    private int code;
    private String msg;
    private String data;

    public ResponseInfo(int code, String msg, String data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * The "data" member as JSON text, "" when there is none.
     */
    public String getData() {
        return data;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code).put("msg", msg).put("data", data);
        } catch (JSONException e) {
            XGLog.e("ResponseInfo toJson failed", e);
        }
        return json.toString();
    }
}
