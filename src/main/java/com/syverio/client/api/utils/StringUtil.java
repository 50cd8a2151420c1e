/*
 * Null-tolerant String checks shared by the SDK's utilities.
 */
package com.syverio.client.api.utils;

public class StringUtil {

    public static boolean isEmpty(String str) {
        // Null and "" count as empty, but whitespace-only text such as " " does not.
        return str == null || str.length() == 0;
    }

    /**
     * Null-safe: two nulls are equal.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
