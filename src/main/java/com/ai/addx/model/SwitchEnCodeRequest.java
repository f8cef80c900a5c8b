/*
 * Request body naming a device by serial number and the codec to make its default; the constructor
 * sets both together.
 */
package com.ai.addx.model;

import com.ai.addx.model.request.BaseEntry;

/** Sets the video codec of a device. */
public class SwitchEnCodeRequest extends BaseEntry {
    public String serialNumber;
    public String defaultCodec;

    public SwitchEnCodeRequest(String serialNumber, String defaultCodec) {
        this.serialNumber = serialNumber;
        this.defaultCodec = defaultCodec;
    }
}
