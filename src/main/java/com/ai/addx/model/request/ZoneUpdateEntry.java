/*
 * Request to change an existing activity zone. It has the fields of ZoneAddEntry plus id, which
 * picks the zone, and needAlarm. Each setter only stores its argument, so anything left unset goes
 * out with its default value.
 */
package com.ai.addx.model.request;

public class ZoneUpdateEntry extends BaseEntry {
    /**
     * Picks the zone to change; an unset id stays 0.
     */
    public int id;
    public String serialNumber;
    public String zoneName;
    public String vertices;
    /**
     * The three need* flags are ints and read 0 until set.
     */
    public int needRecord;
    public int needPush;
    public int needAlarm;

    public void setId(int id) {
        this.id = id;
    }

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

    public void setNeedAlarm(int needAlarm) {
        this.needAlarm = needAlarm;
    }
}
