/*
 * Request body naming a device and a queue id for its SD card.
 */
package com.ai.addx.model.request;

public class SDCardEntry extends BaseEntry {
    public String serialNumber;
    public String queueId;
}
