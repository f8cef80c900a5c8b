package com.ai.settingcore.model.response;

import com.ai.addx.model.JsonBean;

import java.util.List;

/** What a device is (fixed), how it is now (real time) and what can be set on it (modifiable). */
public class DeviceAttributesBean implements JsonBean {
    public String serialNumber;
    public FixedAttributes fixedAttributes;
    public RealTimeAttributes realTimeAttributes;
    public List<DeviceAttributesResponse.Modifiable> modifiableAttributes;

    public static class FixedAttributes implements JsonBean {
        public String userSn;
        public String roleName;
        public Integer modelCategory;
        public Boolean supportPirAi;
        public Boolean supportStarlightSensor;
        public Boolean supportWhiteLight;
        public Boolean supportIndoor;
    }

    public static class RealTimeAttributes implements JsonBean {
        /** 3 asleep; 11 and 12 are kinds of offline */
        public Integer deviceStatus;
        public Integer online;
        /** 1 wired */
        public Integer deviceNetType;
    }
}
