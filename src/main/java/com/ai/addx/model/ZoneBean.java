/*
 * Holds one zone's settings, keyed by an int id and a serial number, and can be written with Java
 * object serialization. Equality and hashing use only id and serialNumber, so instances with
 * different names, vertices or selection still count as one entry in a HashSet or as one HashMap
 * key.
 */
package com.ai.addx.model;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.Objects;

public class ZoneBean implements Serializable {
    private int id;

    private String serialNumber;

    private String zoneName;

    private String vertices;

    private int needPush;

    private int needRecord;

    private int needAlarm;


    /**
     * Because the field is transient, Java serialization skips the bitmap, so a deserialized copy
     * holds null here until setBitmap is called again.
     */
    private transient Bitmap bitmap;
    /**
     * A boxed Boolean that starts false; setIsSelect(null) is accepted, and after it, unboxing
     * getIsSelect() in a condition throws NullPointerException.
     */
    private Boolean isSelect = false;

    private String deviceName;

    /**
     * The field is not transient, so serializing a ZoneBean also writes deviceBean, and that fails
     * with NotSerializableException unless DeviceBean is serializable.
     */
    private DeviceBean deviceBean;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getVertices() {
        return vertices;
    }

    public void setVertices(String vertices) {
        this.vertices = vertices;
    }

    public int getNeedPush() {
        return needPush;
    }

    public void setNeedPush(int needPush) {
        this.needPush = needPush;
    }

    public int getNeedRecord() {
        return needRecord;
    }

    public void setNeedRecord(int needRecord) {
        this.needRecord = needRecord;
    }

    public int getNeedAlarm() {
        return needAlarm;
    }

    public void setNeedAlarm(int needAlarm) {
        this.needAlarm = needAlarm;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Boolean getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(Boolean select) {
        isSelect = select;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public DeviceBean getDeviceBean() {
        return deviceBean;
    }

    public void setDeviceBean(DeviceBean deviceBean) {
        this.deviceBean = deviceBean;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)return true;
        if (!(obj instanceof ZoneBean)) return false;
        ZoneBean param = (ZoneBean) obj;
        // Objects.equals lets two null serial numbers match: id 3 with a null serial equals id 3
        // with a null serial, but not id 3 with serial "A".
        if (this.getId() == param.getId() && Objects.equals(this.getSerialNumber(), param.getSerialNumber())){
            return true;
        }else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal zones share a hash; change
        // both methods together.
        return Objects.hash(this.getId(),this.getSerialNumber());
    }
}
