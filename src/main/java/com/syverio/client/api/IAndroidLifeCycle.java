/*
 * Application calls take a Context and activity calls the Activity itself; onTerminate and
 * onRequestPermissionsResult take neither.
 */
package com.syverio.client.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * The application's and the game activity's lifecycle, handed to the SDK.
 */
public interface IAndroidLifeCycle {
    void onApplicationAttachBaseContext(Context context);

    void onApplicationCreate(Context context);

    void onTerminate();

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onDestroy(Activity activity);

    /**
     * permissions and grantResults are parallel: grantResults[i] answers permissions[i].
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
