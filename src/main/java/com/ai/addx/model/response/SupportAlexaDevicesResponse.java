/*
 * Answer sorting devices by voice platform. Both fields are PlatformDevices, which hold alexa and
 * googlehome lists of DeviceBean.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.JsonBean;
import java.util.List;

public class SupportAlexaDevicesResponse extends BaseResponse {
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements JsonBean {
        public PlatformDevices platformLinkedDevicesMap;
        /**
         * Has no getter, unlike platformLinkedDevicesMap, so it is read as a public field.
         */
        public PlatformDevices firmwareNotSupportDeviceInfoMap;

        public PlatformDevices getPlatformLinkedDevicesMap() {
            return platformLinkedDevicesMap;
        }
    }

    public static class PlatformDevices implements JsonBean {
        public List<DeviceBean> alexa;
        public List<DeviceBean> googlehome;
    }
}
