/*
 * Implements IBindSecurityApp by starting BindSecurityAppActivity from the game activity held by
 * SYVERIO. The auth info, extend info and callback are passed through unchanged.
 */
package com.syverio.client.core.bind.security;

import android.app.Activity;

import com.syverio.client.api.IBindSecurityApp;
import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.callback.BindSecurityAppCallback;

public class BindSecurityAppImpl implements IBindSecurityApp {
    @Override
    public void bind(String authInfo, String extendInfo, BindSecurityAppCallback callback) {
        // With no game activity, nothing is launched and the callback hears -1 (unknown error).
        Activity gameActivity = SYVERIO.getInstance().getGameActivity();
        if (gameActivity != null){
            BindSecurityAppActivity.startActivity(gameActivity, authInfo, extendInfo, callback);
        } else if (callback != null) {
            callback.onGetSecurityTokenFinish(-1, "game activity is null", "{}");
        }
    }
}
