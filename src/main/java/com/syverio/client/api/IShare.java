/*
 * Three ways to share a ShareInfo, each answering through a ShareCallBack; only xgShare takes no
 * activity.
 */
package com.syverio.client.api;

import android.app.Activity;

import com.syverio.client.api.callback.ShareCallBack;
import com.syverio.client.api.entity.ShareInfo;

public interface IShare {
    void openXgShare(Activity activity, ShareInfo shareInfo, ShareCallBack callBack);

    void xgShare(ShareInfo shareInfo, ShareCallBack callBack);

    void xgShareViaChannel(Activity activity, ShareInfo shareInfo, ShareCallBack callBack);
}
