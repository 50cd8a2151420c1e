package com.fenredor.data.client.whalesdk.impl.media;

/**
 * An account event for the media SDKs: how the account was made or logged in, and whether it
 * succeeded.
 */
public class MediaAccountInfo {

    final String method;

    final boolean success;

    public MediaAccountInfo(String method, boolean success) {
        this.method = method;
        this.success = success;
    }
}
