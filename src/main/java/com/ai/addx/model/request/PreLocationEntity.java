/*
 * Request body naming a device, a rotation point name and its coordinate string.
 */
package com.ai.addx.model.request;

public class PreLocationEntity extends BaseEntry {
    public String serialNumber;
    public String rotationPointName;
    public String coordinate;
}
