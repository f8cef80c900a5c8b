/*
 * Request body renaming a device and placing it at a location, given by id and name; only serial
 * number and name have setters.
 */
package com.ai.addx.model.request;

public class DeviceNameEntry extends BaseEntry {
    public String serialNumber;
    public String deviceName;
    /** -1 for none */
    public int locationId;
    public String locationName;

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
