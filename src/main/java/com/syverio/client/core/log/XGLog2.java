package com.syverio.client.core.log;

import com.syverio.client.api.utils.XGLog;

/**
 * The SDK's log with the module's name in front.
 */
public class XGLog2 {

    public static void i(String module, String msg) {
        XGLog.i("[" + module + "] " + msg);
    }
}
