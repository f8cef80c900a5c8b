/*
 * Request body setting the recording resolution of one device.
 */
package com.ai.addx.model.request;

public class ResolutionEntry extends BaseEntry {
    public String serialNumber;
    public String recResolution;
}
