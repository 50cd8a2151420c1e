package com.syverio.client.api.callback;

public interface XGGenericCallBack {
    /**
     * @param customInfo the caller's own text (or the name of what answers), handed back
     */
    void onXGGenericCallBack(int code, String customInfo, Object result);
}
