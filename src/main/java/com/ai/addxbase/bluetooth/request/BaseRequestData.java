package com.ai.addxbase.bluetooth.request;

import com.ai.addxbase.bluetooth.APRequestKey;

/**
 * A request to a camera over its hotspot WebSocket, sent as JSON: its type and, once the app is
 * logged in to the camera, the camera's token. Each request object is its own (identity) key for
 * its answer.
 */
public class BaseRequestData {
    public String messageType;
    public String token;

    public BaseRequestData() {
    }

    public BaseRequestData(APRequestKey key) {
        this.messageType = key.getNameValue();
    }
}
