/*
 * Opens announcements, answering through a callback, and takes plain notices of one opening and
 * closing.
 */
package com.syverio.client.api;

import android.app.Activity;

import com.syverio.client.api.callback.AnnounceCallBack;

public interface IAnnounce {
    void openAnnounce(Activity activity, AnnounceCallBack callBack, String customParams);

    void onOpenAnnouncement();

    void onCloseAnnouncement();
}
