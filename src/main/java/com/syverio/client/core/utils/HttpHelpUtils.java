/*
 * Turns name/value pairs into a flat JSON request body. sendPostBodyMessage copies the caller's
 * list, adds the app id, channel and a yyyyMMddHHmmss time, and signs before serializing.
 */
package com.syverio.client.core.utils;

import android.content.Context;

import com.syverio.client.api.utils.XGHelpUtils;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Request bodies for the SDK's servers: flat JSON objects.
 */
public class HttpHelpUtils {

    /**
     * If two pairs share a name, the later one wins in the JSON.
     */
    public static String params2Json(List<NameValuePair> params) {
        JSONObject json = new JSONObject();
        try {
            for (NameValuePair pair : params) {
                json.put(pair.getName(), pair.getValue());
            }
        } catch (Exception e) {
            // A null name stops the loop; the pairs put before it are still returned.
            XGLog.e("params2Json failed", e);
        }
        return json.toString();
    }

    /**
     * The caller's pairs with the app, channel and time added, signed (XGHelpUtils.getSign) and
     * written as JSON. The uid is in the pairs already.
     */
    public static String sendPostBodyMessage(Context context, List<NameValuePair> params, String uid) {
        // Both Context overloads take the channel id from XGInfo.
        return sendPostBodyMessage(params, XGInfo.getChannelId());
    }

    public static String sendPostBodyMessage(Context context, List<NameValuePair> params) {
        return sendPostBodyMessage(params, XGInfo.getChannelId());
    }

    public static String sendPostBodyMessage(List<NameValuePair> params, String channelId) {
        // The caller's list is copied, so it is never changed by the added pairs.
        List<NameValuePair> body = new ArrayList<>(params);
        XGHelpUtils.addParam(body, "xgAppId", XGInfo.getXGAppId());
        XGHelpUtils.addParam(body, "channelId", channelId);
        XGHelpUtils.addParam(body, "ts", SignUtils.SIMPLE_DATE_FORMAT.format(new Date()));
        // The sign is computed over every other pair, including the three just added, but not over
        // itself.
        XGHelpUtils.addParam(body, "sign", XGHelpUtils.getSign(body));
        return params2Json(body);
    }
}
