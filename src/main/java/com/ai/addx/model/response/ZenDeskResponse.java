package com.ai.addx.model.response;

/** The signed-in user's help-desk token (a JWT). */
public class ZenDeskResponse extends BaseResponse {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
