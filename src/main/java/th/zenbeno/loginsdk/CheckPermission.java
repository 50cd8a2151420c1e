package th.zenbeno.loginsdk;

import android.os.Build;

public class CheckPermission {
    /**
     * Runtime permissions (Android 6.0, API 23) apply.
     */
    public static boolean isAndroidM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
