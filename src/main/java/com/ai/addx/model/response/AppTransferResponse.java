package com.ai.addx.model.response;

/** Offer to move the account to another app of the maker. */
public class AppTransferResponse extends BaseResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
    }
}
