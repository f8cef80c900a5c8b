package com.ai.addx.model.request;

public class BindInitEntry extends BaseEntry {
    public String serialNumber;
    /** 1 when the device only changes its Wi-Fi */
    public int bindType;
}
