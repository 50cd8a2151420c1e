package com.syverio.client.core.entity;

/**
 * The recharge server's reply to create-order, after its sign was checked.
 */
public class CreateOrderResponse {
    private String code;
    private String msg;
    private CreateOrderResponseData data;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public CreateOrderResponseData getData() {
        return data;
    }

    public void setData(CreateOrderResponseData data) {
        this.data = data;
    }

    /**
     * The SDK's trade number of the order.
     */
    public String getTradeNo() {
        return data == null ? "" : data.getTradeNo();
    }
}
