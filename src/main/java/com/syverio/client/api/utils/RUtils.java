package com.syverio.client.api.utils;

import android.content.Context;

/**
 * Resources looked up by name in the app's package; 0 (or "" for strings) when there is none.
 */
public class RUtils {

    public static int getResIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayout(Context context, String name) {
        return getResIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getResIdentifier(context, name, "id");
    }

    public static String getString(Context context, String name) {
        int id = getResIdentifier(context, name, "string");
        return id == 0 ? "" : context.getString(id);
    }
}
