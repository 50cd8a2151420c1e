package com.syverio.client.api.callback;

public interface ProductInfoCallBack {
    /**
     * @param result a JSONArray of the products, or "" on failure
     */
    void onProductsInfo(int code, String msg, Object result);
}
