/*
 * Request to delete the activity zone with this id from the device with this serialNumber.
 */
package com.ai.addx.model.request;

public class ZoneDeleteEntry extends BaseEntry {
    public String serialNumber;
    /**
     * Stays 0 if setId is never called.
     */
    public int id;

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setId(int id) {
        this.id = id;
    }
}
