package com.ai.addxbase.bluetooth;

import com.ai.addxbase.bluetooth.request.BaseRequestData;

/** Requests of the hotspot bind. */
public final class SocketMessages {
    private SocketMessages() {
    }

    /** The camera is to stay a hotspot camera of this phone (no home Wi-Fi, no cloud). */
    public static class ApDirectConnectMessage extends BaseRequestData {
        public ApDirectConnectMessage() {
            super(APRequestKey.REQUEST_AP_DIRECT_CONNECT);
        }
    }
}
