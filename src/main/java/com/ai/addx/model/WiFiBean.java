/*
 * Plain holder of one network's name, password, signal, band and encryption; only the scan fields
 * have setters, while password and the two flags are assigned directly.
 */
package com.ai.addx.model;

/** A Wi-Fi network, scanned or saved. */
public class WiFiBean implements JsonBean {
    public String ssid;
    public String password;
    public int rssi;
    public int frequency;
    public String setEncryptionType;
    public boolean is5G;
    public boolean isSelected;

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setSetEncryptionType(String setEncryptionType) {
        this.setEncryptionType = setEncryptionType;
    }
}
