/*
 * Answers to three mobile-binding lookups, each delivered as a ResponseInfo holding a code, a
 * message and data.
 */
package com.syverio.client.api.callback;

import com.syverio.client.api.utils.ResponseInfo;

public interface QueryMobileInfoCallBack {
    void onGetBindInfo(ResponseInfo responseInfo);

    void onGetBindInfoByUid(ResponseInfo responseInfo);

    void onGetBindInfoByMobile(ResponseInfo responseInfo);
}
