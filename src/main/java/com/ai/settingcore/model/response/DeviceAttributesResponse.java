package com.ai.settingcore.model.response;

import com.ai.addx.model.JsonBean;
import com.ai.addx.model.response.BaseResponse;

import java.util.List;

public class DeviceAttributesResponse extends BaseResponse {
    public DeviceAttributesBean data;

    /** A setting of the device: its current value and the values it may take. */
    public static class Modifiable implements JsonBean {
        public String name;
        public Object value;
        public List<Object> options;
        public List<Object> disabledOptions;
        public boolean disabled;
    }
}
