/*
 * The node data sits in DataBean, whose four fields are private and reachable only through getters
 * and setters. data itself is public and also has a getter and setter. appId and clientId are kept
 * alongside zendeskHost.
 */
package com.ai.addx.model.response;

/**
 * Where an account lives: the API host of its node (nodeUrl) and that node's help-desk settings.
 */
public class NodeUrlResponse extends BaseResponse {
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Setting this changes only this object; nothing here applies it anywhere else.
         */
        private String nodeUrl;
        private String zendeskHost;
        private String appId;
        private String clientId;

        public String getNodeUrl() {
            return nodeUrl;
        }

        public void setNodeUrl(String nodeUrl) {
            this.nodeUrl = nodeUrl;
        }

        public String getZendeskHost() {
            return zendeskHost;
        }

        public void setZendeskHost(String zendeskHost) {
            this.zendeskHost = zendeskHost;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getClientId() {
            return clientId;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }
    }
}
