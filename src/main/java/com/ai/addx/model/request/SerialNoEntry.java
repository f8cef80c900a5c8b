/*
 * Request body naming a device, with an optional needDeviceVoice flag.
 */
package com.ai.addx.model.request;

public class SerialNoEntry extends BaseEntry {
    public String serialNumber;
    /**
     * Boxed so the one-argument constructor leaves it null rather than false.
     */
    public Boolean needDeviceVoice;

    public SerialNoEntry(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public SerialNoEntry(String serialNumber, Boolean needDeviceVoice) {
        this.serialNumber = serialNumber;
        this.needDeviceVoice = needDeviceVoice;
    }
}
