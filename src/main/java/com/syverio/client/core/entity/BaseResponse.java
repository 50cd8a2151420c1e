package com.syverio.client.core.entity;

/**
 * The SDK server's reply: code 0 is success, msg tells why not.
 */
public class BaseResponse {
    public int code;
    public String msg;

    public boolean isSuccess() {
        return code == 0;
    }
}
