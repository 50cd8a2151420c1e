package com.syverio.client.api;

/**
 * Result codes the SDK hands to the game.
 */
public class XGErrorCode {
    public static final int SUCCESS = 200;
    /** A call failed (network, server or channel answer). */
    public static final int FAIL = 9999;
    /** Nothing in this package serves the call: its optional module or channel method is absent. */
    public static final int NOT_SUPPORTED = 9998;
}
