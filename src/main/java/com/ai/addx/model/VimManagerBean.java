package com.ai.addx.model;

import java.util.List;

/** A plan and the devices it covers. */
public class VimManagerBean implements JsonBean {
    public Integer tierId;
    public String tierName;
    public Integer maxDeviceNum;
    public List<String> notSupportSnList;
    public List<PaySupportDevice> activeDeviceList;

    public boolean doNotSupport(String serialNumber) {
        return notSupportSnList != null && notSupportSnList.contains(serialNumber);
    }

    /** More devices than the plan allows. */
    public boolean hadMaxed() {
        return maxDeviceNum != null && deviceCount() > maxDeviceNum;
    }

    /** As many devices as the plan allows. */
    public boolean hadMaxedNumber() {
        return maxDeviceNum != null && deviceCount() >= maxDeviceNum;
    }

    private int deviceCount() {
        return activeDeviceList == null ? 0 : activeDeviceList.size();
    }
}
