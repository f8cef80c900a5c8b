package com.ai.settingcore.model.request;

import com.ai.addx.model.request.BaseEntry;

/** Starts pan/tilt calibration of a device (start true) or asks how far it got (false). */
public class RotateCalibrationRequest extends BaseEntry {
    public String serialNumber;
    public boolean start;

    public RotateCalibrationRequest(String serialNumber, boolean start) {
        this.serialNumber = serialNumber;
        this.start = start;
    }
}
