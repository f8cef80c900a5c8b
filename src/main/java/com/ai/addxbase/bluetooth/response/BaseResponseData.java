package com.ai.addxbase.bluetooth.response;

/** A camera's answer over its hotspot WebSocket: its type and "success" or the reason it failed. */
public class BaseResponseData {
    public String messageType;
    public String result;

    public boolean isSuccess() {
        return "success".equals(result);
    }
}
