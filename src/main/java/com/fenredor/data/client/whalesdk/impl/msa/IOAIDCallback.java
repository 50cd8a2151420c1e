package com.fenredor.data.client.whalesdk.impl.msa;

/**
 * Answer of the device's OAID provider.
 */
public interface IOAIDCallback {

    void onResult(boolean isSupport, boolean isTrack, String oaid);

    void onError(int errorCode);
}
