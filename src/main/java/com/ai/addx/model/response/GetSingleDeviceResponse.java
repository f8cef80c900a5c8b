package com.ai.addx.model.response;

import com.ai.addx.model.DeviceBean;

public class GetSingleDeviceResponse extends BaseResponse {
    public DeviceBean data;
    /** true when data comes from the local cache, not the server */
    public boolean isCacheData;

    public DeviceBean getData() {
        return data;
    }
}
