package com.ai.addx.model;

import com.ai.addx.model.response.BaseResponse;

public class UserSnResponseData extends BaseResponse {
    public DataBean data;

    public static class DataBean implements JsonBean {
        public DeviceApInfo deviceApInfo;
    }

    /** What the server knows of a device found over Bluetooth. */
    public static class DeviceApInfo implements JsonBean {
        public String serialNumber;
        public String userSn;
        public String modelNo;
        public String displayModelNo;
        public String icon;
        public String smallIcon;
        /** JSON with ssid and password of the device's access point */
        public String apInfo;
        public String apRuleTextDeviceStatePosition;
        public String networkModePosition;
        public Integer supportApConnect;
        public Integer supportApSetWifi;
        public String macAddress;
        public String wiredMacAddress;
    }
}
