/*
 * Request body naming a device and a number of seconds, both set through setters before sending.
 */
package com.ai.addx.model.request;

public class KeepAliveEntry extends BaseEntry {
    public String serialNumber;
    public int seconds;

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }
}
