/*
 * Request body naming a device and a target id whose sharing is cancelled.
 */
package com.ai.addx.model.request;

public class CancelShareDeviceEntry extends BaseEntry {
    public String serialNumber;
    public int targetId;
}
