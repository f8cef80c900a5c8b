/*
 * Answer to starting a device bind. data gives the device name, a list of locations as
 * LocationBean, and whether a firmware update is due.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;
import com.ai.addx.model.LocationBean;
import java.util.List;

public class DeviceBindInitResponse extends BaseResponse {
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements JsonBean {
        public String deviceName;
        public List<LocationBean> locationDOList;
        /** Whether newer firmware is waiting for the camera. */
        public boolean otaRequired;

        public List<LocationBean> getLocationDOList() {
            return locationDOList;
        }

        /**
         * Returns otaRequired unchanged, under a shorter name.
         */
        public boolean needOta() {
            return otaRequired;
        }
    }
}
