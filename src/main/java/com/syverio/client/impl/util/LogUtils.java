/*
 * Wraps XGLog so each message gets the "[xg-google-pay]" prefix and a space; e, i and w map to the
 * XGLog levels of the same name.
 */
package com.syverio.client.impl.util;

import com.syverio.client.api.utils.XGLog;

public class LogUtils {
    private static final String TAG = "[xg-google-pay]";


    public static void e(String msg){
        XGLog.e(TAG + " " + msg);
    }

    public static void e(String msg,Throwable tr){
        XGLog.e(TAG + " " + msg,tr);
    }

    public static void i(String msg){
        XGLog.i(TAG + " " + msg);
    }

    public static void w(String msg){
        XGLog.w(TAG + " " + msg);
    }

}
