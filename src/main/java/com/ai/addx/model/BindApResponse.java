package com.ai.addx.model;

import com.ai.addx.model.response.BaseResponse;

public class BindApResponse extends BaseResponse {
    public DataBean data;

    /** Text the device gets over Bluetooth to bind; localSSID/localPwd remember the Wi-Fi it was made for. */
    public static class DataBean implements JsonBean {
        public String bindText;
        public String operationId;
        public String localSSID;
        public String localPwd;
    }
}
