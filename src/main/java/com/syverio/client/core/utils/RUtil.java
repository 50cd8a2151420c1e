package com.syverio.client.core.utils;

import android.content.Context;

import com.syverio.client.api.utils.RUtils;

/**
 * Core's name for RUtils: resources looked up by name.
 */
public class RUtil {

    public static int getLayout(Context context, String name) {
        return RUtils.getLayout(context, name);
    }

    public static int getId(Context context, String name) {
        return RUtils.getId(context, name);
    }
}
