/*
 * Reads the active network from the connectivity service; only a network that is connected gets
 * its name.
 */
package com.fenredor.data.client.whalesdk.impl.enviroment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Names the connected network ("WIFI", "MOBILE", ...), or "NONE".
 */
public class NetworkTypeUtil {

    public static String getNetworkTypeName(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that is still connecting counts as NONE, and so does a missing connectivity
        // service.
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }
}
