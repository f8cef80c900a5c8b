package com.ai.addx.model.response;

/** data is "true" once the server has accepted the payment. */
public class PayResultResponse extends BaseResponse {
    public String data;

    public String getData() {
        return data;
    }
}
