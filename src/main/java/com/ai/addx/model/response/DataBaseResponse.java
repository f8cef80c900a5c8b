package com.ai.addx.model.response;

/** data is a bare value (a queue id, a 0/1 flag) as text. */
public class DataBaseResponse extends BaseResponse {
    public String data;
}
