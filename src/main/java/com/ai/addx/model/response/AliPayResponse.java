package com.ai.addx.model.response;

/** data is the signed Alipay order string. */
public class AliPayResponse extends BaseResponse {
    public String data;

    public String getData() {
        return data;
    }
}
