/*
 * Request for the activity zones of the device with this serialNumber.
 */
package com.ai.addx.model.request;

public class ZoneGetEntry extends BaseEntry {
    public String serialNumber;

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
