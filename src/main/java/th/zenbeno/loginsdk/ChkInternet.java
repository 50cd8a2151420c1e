/*
 * Reports whether the device has an active network that is connected, through the
 * ConnectivityManager of the context given at construction.
 */
package th.zenbeno.loginsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ChkInternet {
    private final Context mContext;

    public ChkInternet(Context context) {
        mContext = context;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
