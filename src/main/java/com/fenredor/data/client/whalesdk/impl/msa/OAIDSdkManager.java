package com.fenredor.data.client.whalesdk.impl.msa;

import android.content.Context;

import standin.OaidProvider;

/**
 * Asks the device's OAID provider on a thread of its own, since the provider may take a while.
 * A device without the provider answers "not supported".
 */
public class OAIDSdkManager {

    private static final OAIDSdkManager instance = new OAIDSdkManager();

    public static OAIDSdkManager getInstance() {
        return instance;
    }

    public void getOAIDAsync(final Context context, final IOAIDCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String oaid = OaidProvider.getOaid(context);
                callback.onResult(oaid != null, oaid != null && !OaidProvider.isLimited(), oaid);
            }
        }, "getOAIDAsync").start();
    }
}
