package com.syverio.client.core.utils;

import com.syverio.client.api.utils.XGHelpUtils;

public class CompareUtils {

    /**
     * Compares dotted versions; the sign of a - b (see XGHelpUtils.compare).
     */
    public static int compareVersion(String a, String b) {
        return XGHelpUtils.compare(a, b);
    }
}
