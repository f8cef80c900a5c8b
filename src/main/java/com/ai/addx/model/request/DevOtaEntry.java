/*
 * Request body naming a device and the firmware version to update it to.
 */
package com.ai.addx.model.request;

public class DevOtaEntry extends BaseEntry {
    public String serialNumber;
    public String targetFirmware;
}
