/*
 * Request body naming a device, a location name and a preview image string.
 */
package com.ai.addx.model.request;

public class AddPreLocationEntry extends BaseEntry {
    public String serialNumber;
    public String name;
    public String previewImg;
}
