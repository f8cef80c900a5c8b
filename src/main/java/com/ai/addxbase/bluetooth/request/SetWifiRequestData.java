package com.ai.addxbase.bluetooth.request;

import com.ai.addxbase.bluetooth.APRequestKey;

import java.util.Map;

/** Hands a camera its bind text over its hotspot (name and password as Base64). */
public class SetWifiRequestData extends BaseRequestData {
    public Map<String, Object> data;

    public SetWifiRequestData(Map<String, Object> data) {
        super(APRequestKey.REQUEST_SET_WIFI);
        this.data = data;
    }
}
