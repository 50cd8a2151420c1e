package com.syverio.client.api.utils;

import android.content.Context;

import com.syverio.client.api.IXGSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class XGHelpUtils {
    private static final String OPT_APP_NAME_KEY = "syverioOptAppName";

    /**
     * Null or empty values are left out, so they are in neither the request nor its sign.
     */
    public static void addParam(List<NameValuePair> params, String key, String value) {
        if (!StringUtil.isEmpty(value)) {
            params.add(new BasicNameValuePair(key, value));
        }
    }

    /**
     * The request sign: the pairs sorted by name (a "sign" pair left out) written as
     * name=value joined by '&', then "&key=" and the config's XgAppKey; the lower-case hex MD5
     * of that text. The servers compute the same.
     */
    public static String getSign(List<NameValuePair> params) {
        List<NameValuePair> sorted = new ArrayList<>(params);
        Collections.sort(sorted, (a, b) -> a.getName().compareTo(b.getName()));
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : sorted) {
            if (!"sign".equals(pair.getName())) {
                sb.append(pair.getName()).append('=').append(pair.getValue()).append('&');
            }
        }
        sb.append("key=").append(XGInfo.getXGAppKey());
        return MD5Util.md5(sb.toString());
    }

    /**
     * The config value of key (a channel or data apk's file name, the apk white list), "" when
     * not set.
     */
    public static String getAppName(Context context, String key) {
        return XGInfo.getValue(key, "");
    }

    public static File getXGFile(Context context, String dir, String name) {
        return new File(context.getDir(dir, Context.MODE_PRIVATE), name);
    }

    /**
     * Whether the private dir app_{name} holds any file.
     */
    public static boolean isContainFile(Context context, String name) {
        String[] files = context.getDir(name, Context.MODE_PRIVATE).list();
        return files != null && files.length > 0;
    }

    /**
     * Whether the user has already answered the SDK's privacy agreement: the agreement time is
     * stored (0 when refused).
     */
    public static boolean isHadBeenAgree(Context context) {
        return XGSharePreferenceUtils.getInstance(context).contains(IXGSDK.AGREE_XG_PRIVACY_TIME);
    }

    /**
     * Whether optimized dex was written since the last start.
     */
    public static boolean getOptAppName(Context context) {
        return XGSharePreferenceUtils.getInstance(context).getBooleanValue(OPT_APP_NAME_KEY);
    }

    public static void saveOptAppName(Context context, boolean value) {
        XGSharePreferenceUtils.getInstance(context).setBooleanValue(OPT_APP_NAME_KEY, value);
    }

    /**
     * Compares dotted versions number by number ("1.10" > "1.9"); a missing or non-numeric part
     * counts as 0. Returns the sign of a - b.
     */
    public static int compare(String a, String b) {
        String[] as = a == null ? new String[0] : a.split("\\.");
        String[] bs = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int diff = Long.compare(number(as, i), number(bs, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static long number(String[] parts, int i) {
        try {
            return i < parts.length ? Long.parseLong(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The value of a static field of a class, null when the class or field is absent.
     */
    public static Object loadFieldClass(ClassLoader classLoader, String className, String fieldName) {
        try {
            return classLoader.loadClass(className).getField(fieldName).get(null);
        } catch (Throwable e) {
            XGLog.i("can not find " + className + "." + fieldName);
            return null;
        }
    }
}
