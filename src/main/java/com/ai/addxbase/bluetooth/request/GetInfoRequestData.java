package com.ai.addxbase.bluetooth.request;

import com.ai.addxbase.bluetooth.APRequestKey;

/** Asks a hotspot camera for its details and settings. */
public class GetInfoRequestData extends BaseRequestData {
    public GetInfoRequestData() {
        super(APRequestKey.REQUEST_GET_INFO);
    }
}
