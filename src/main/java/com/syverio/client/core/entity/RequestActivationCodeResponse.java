package com.syverio.client.core.entity;

public class RequestActivationCodeResponse extends BaseResponse {
    public Data data;

    public static class Data {
        // the user id the code is asked for
        public String channelUid;
    }
}
