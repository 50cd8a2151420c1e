package com.syverio.client.api;

public interface IXGFCMPush {
    /** The push token. */
    String getToken();
}
