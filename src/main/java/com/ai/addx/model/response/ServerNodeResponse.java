package com.ai.addx.model.response;

/** A node's settings for a third-party host app: API host, help-desk and analytics keys. */
public class ServerNodeResponse extends BaseResponse {
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        public String nodeUrl;
        public String appId;
        public String clientId;
        public String zendeskHost;
        public String countlyKey;
        public String countlyServer;
    }
}
