package com.syverio.client.core.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

public class ToastUtil {

    public static void showToast(Context context, String msg) {
        com.syverio.client.api.utils.ToastUtil.showToast(context, msg);
    }

    /**
     * A message the user has to confirm: onOk runs when the OK button is clicked. Call it on the
     * UI thread.
     */
    public static void showToastDialog(Context context, String msg, final View.OnClickListener onOk) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onOk != null) {
                    onOk.onClick(v);
                }
            }
        });
    }
}
