package com.ai.addxbase.bluetooth;

/**
 * The requests the app sends a camera over its hotspot WebSocket (LocalWebSocketClient); the
 * camera answers each with messageType nameValue + "_RESPONSE".
 */
public enum APRequestKey {
    REQUEST_LOGIN("REQUEST_LOGIN"),
    REQUEST_SET_TIME("REQUEST_SET_TIME"),
    REQUEST_GET_INFO("REQUEST_GET_INFO"),
    REQUEST_GET_BIND_ERR("REQUEST_GET_BIND_ERR"),
    REQUEST_SET_WIFI("REQUEST_SET_WIFI"),
    REQUEST_SET_PASSWORD("REQUEST_SET_PASSWORD"),
    REQUEST_AP_DIRECT_CONNECT("REQUEST_AP_DIRECT_CONNECT");

    private final String nameValue;

    APRequestKey(String nameValue) {
        this.nameValue = nameValue;
    }

    public String getNameValue() {
        return nameValue;
    }
}
