package com.syverio.client.api.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * May be called from any thread: shown on the activity's UI thread.
     */
    public static void showNormalToast(Activity activity, String msg) {
        activity.runOnUiThread(() -> showToast(activity, msg));
    }
}
