/*
 * Static helpers that join two byte or short arrays end to end and check whether the app holds the
 * record-audio permission.
 */
package com.velberia.KGSpeakerEx.Util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.velberia.KGSpeakerEx.log.Logger;

public class KGUtil {

    /**
     * Copies a and then b into a new array, e.g. lengths 3 and 2 give a length-5 array with b
     * starting at index 3; neither input may be null.
     */
    public static byte[] byteMerger(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    public static short[] shortMerger(short[] a, short[] b) {
        short[] c = new short[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /**
     * Returns true only when the package manager reports RECORD_AUDIO as granted for this app's
     * own package; a denial or any exception is logged and gives false.
     */
    public static boolean recordAudoiPermission(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                Logger.logError("KGUtil", "PackageManager in Properties is null!");
            }
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int permMicro = pm.checkPermission(Manifest.permission.RECORD_AUDIO, pInfo.packageName);
            if (permMicro != PackageManager.PERMISSION_GRANTED) {
                Logger.logError("KGUtil", "PackageManager not recordAudio Permission!");
            } else {
                return true;
            }
        } catch (Exception e) {
            Logger.logError("KGUtil", e.getMessage());
        }
        return false;
    }
}
