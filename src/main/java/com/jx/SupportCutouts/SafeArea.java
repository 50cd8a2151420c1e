/*
 * Reports the display cutout's safe insets to Unity code as one string. GetSafeArea reads them
 * from the current Unity activity's window and returns "0#0#0#0" when the platform is older than
 * Android 9 or when the window, decor view, insets or cutout is missing.
 */
package com.jx.SupportCutouts;

import android.content.ContextWrapper;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import com.unity3d.player.UnityPlayer;

public class SafeArea extends UnityPlayer {
        public SafeArea(ContextWrapper contextWrapper) {
                super(contextWrapper);
        }

        public static String GetSafeArea() {
                // DisplayCutout exists only from API level 28, so older devices get all zeros.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
                        return "0#0#0#0";

                Window window = currentActivity.getWindow();
                if (window == null)
                        return "0#0#0#0";

                View decorView = window.getDecorView();
                if (decorView == null)
                        return "0#0#0#0";

                WindowInsets windowInsets = decorView.getRootWindowInsets();
                if (windowInsets == null)
                        return "0#0#0#0";

                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout == null)
                        return "0#0#0#0";

                int leftSafeArea = displayCutout.getSafeInsetLeft();
                int rightSafeArea = displayCutout.getSafeInsetRight();
                int upSafeArea = displayCutout.getSafeInsetTop();
                int downSafeArea = displayCutout.getSafeInsetBottom();
                Log.d("Android Support Cutouts", upSafeArea + " " + downSafeArea + " " + leftSafeArea + " " + rightSafeArea);
                // The order is top, bottom, left, right, which is not the order the values are
                // read above; a 90 px notch at the top gives "90#0#0#0".
                return upSafeArea + "#" + downSafeArea + "#" + leftSafeArea + "#" + rightSafeArea;
        }
}
