package com.ai.addx.model;

import com.ai.addx.model.request.BaseEntry;

/** Switches a camera's sleep on (1) or off (0). */
public class SleepPlanData extends BaseEntry {
    private String serialNumber;
    private int enable;

    public SleepPlanData() {
    }

    public SleepPlanData(String serialNumber, int enable) {
        this.serialNumber = serialNumber;
        this.enable = enable;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
