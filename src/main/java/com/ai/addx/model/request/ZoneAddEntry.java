/*
 * Request to create an activity zone on a device. Callers fill it through the setters, and each
 * setter only stores its argument in the public field of the same name.
 */
package com.ai.addx.model.request;

public class ZoneAddEntry extends BaseEntry {
    public String serialNumber;
    public String zoneName;
    /**
     * The zone shape as text; nothing here parses or checks it, so it is sent as given.
     */
    public String vertices;
    /**
     * The flags are ints, not booleans, so an unset flag stays 0.
     */
    public int needRecord;
    public int needPush;

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setVertices(String vertices) {
        this.vertices = vertices;
    }

    public void setNeedRecord(int needRecord) {
        this.needRecord = needRecord;
    }

    public void setNeedPush(int needPush) {
        this.needPush = needPush;
    }
}
