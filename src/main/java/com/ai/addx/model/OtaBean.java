package com.ai.addx.model;

import java.util.List;

/** The newest firmware for a device. */
public class OtaBean implements JsonBean {
    public String newestFirmwareId;
    /** bit 0: an update exists; 8..15: the update is forced */
    public int firmwareStatus;
    /** bytes */
    public long size;
    public List<String> releaseNote;
}
