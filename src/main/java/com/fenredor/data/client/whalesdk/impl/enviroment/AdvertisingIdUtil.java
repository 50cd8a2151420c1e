package com.fenredor.data.client.whalesdk.impl.enviroment;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Google's advertising id from Play services. It blocks, so it runs off the main thread, and it
 * throws where the device has no Play services.
 */
public class AdvertisingIdUtil {

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        return new AdInfo(AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
    }

    public static class AdInfo {

        private final String id;

        AdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
