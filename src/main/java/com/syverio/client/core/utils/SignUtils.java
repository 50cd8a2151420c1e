package com.syverio.client.core.utils;

import android.net.Uri;

import com.syverio.client.api.utils.XGHelpUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;

/**
 * Signs the recharge server's queries and checks its replies with the SDK's request sign
 * (XGHelpUtils.getSign).
 */
public class SignUtils {
    public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

    public static String getSign(List<NameValuePair> params) {
        return XGHelpUtils.getSign(params);
    }

    /**
     * The pairs as a URL-encoded query string, in their order, followed by their sign.
     */
    public static String generateSignRequestContent(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : params) {
            sb.append(Uri.encode(pair.getName())).append('=').append(Uri.encode(pair.getValue())).append('&');
        }
        return sb.append("sign=").append(getSign(params)).toString();
    }
}
