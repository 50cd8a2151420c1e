package com.syverio.client.inner;

import android.content.Context;

/**
 * The optional module com.syverio.hf.XGHFImpl, handed the application's start.
 */
public interface XGHF {
    void onApplicationAttachBaseContext(Context context);

    void onApplicationCreate(Context context);
}
