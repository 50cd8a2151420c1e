/*
 * Shows and hides one shared loading dialog. All work is posted to a handler on the main looper,
 * so callers may be on any thread and the runnables run in posting order.
 */
package com.syverio.client.core.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import com.syverio.client.api.utils.XGLog;

public class DialogUtils {
    /**
     * Read and written only inside main-thread runnables; it is cleared after dismissal so the
     * next show builds a fresh dialog.
     */
    private static Dialog loadingDialog;

    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    public static void showLoading(Context context) {
        mHandler.post(() -> {
            // 避免多次loading
            if (loadingDialog != null && loadingDialog.isShowing()) {
                return;
            }
            loadingDialog = new Dialog(context);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            // The layout is resolved by name at runtime through RUtil instead of a compiled
            // resource id.
            loadingDialog.setContentView(RUtil.getLayout(context, "syverio_common_loading_dialog_loading"));
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            // show can throw when the context's window is gone, for example after its activity
            // finished; the exception is swallowed, leaving the field set but not showing, so a
            // later call builds a new dialog.
            try {
                XGLog.i("Show syverio common dialog loading");
                loadingDialog.show();
            } catch (Exception ignored) {
            }
        });
    }

    public static void hideLoading() {
        mHandler.post(() -> {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                try {
                    XGLog.i("hide syverio common dialog loading");
                    loadingDialog.dismiss();
                    loadingDialog = null;
                } catch (Exception ignored) {
                }
            }
        });
    }
}
