/*
 * Response whose data wraps a single chat-support flag, read and written through getters and
 * setters.
 */
package com.ai.addx.model.response;

/** Whether the help-desk chat is offered to this user. */
public class ZendeskChatResponse extends BaseResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Boxed, so this field is null until set, and unboxing it unchecked throws
         * NullPointerException.
         */
        private Boolean zendeskChatSupport;

        public Boolean getZendeskChatSupport() {
            return zendeskChatSupport;
        }

        public void setZendeskChatSupport(Boolean zendeskChatSupport) {
            this.zendeskChatSupport = zendeskChatSupport;
        }
    }
}
