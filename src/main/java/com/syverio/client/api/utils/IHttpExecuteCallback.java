package com.syverio.client.api.utils;

public interface IHttpExecuteCallback {
    /**
     * @param code the HTTP status, or -1 when no answer came (no connection, timeout)
     * @param data the answer's body (also of an error answer), or the error's message
     */
    void callback(int code, String data);
}
