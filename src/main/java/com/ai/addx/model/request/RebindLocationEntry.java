/*
 * Request body moving a device to another location id; the id also has a getter so callers can
 * read it back.
 */
package com.ai.addx.model.request;

public class RebindLocationEntry extends BaseEntry {
    public String serialNumber;
    public int locationId;

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }
}
