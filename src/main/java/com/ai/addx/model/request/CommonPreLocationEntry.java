/*
 * Request body pairing a device serial number with a point id.
 */
package com.ai.addx.model.request;

public class CommonPreLocationEntry extends BaseEntry {
    public String serialNumber;
    public long pointId;
}
