/*
 * Sets an RTMP url for live streaming, with a callback, then starts and stops it.
 */
package com.syverio.client.api;

import android.app.Activity;

import com.syverio.client.api.callback.LiveCallBack;

public interface ILive {
    void initXgLiveRtmpUrl(Activity activity, String url, int stateType, LiveCallBack callBack);

    void xgLiveStart();

    void xgLiveStop();
}
