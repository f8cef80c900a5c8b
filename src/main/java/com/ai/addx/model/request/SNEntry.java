/*
 * Request body holding one serial number, required by its only constructor.
 */
package com.ai.addx.model.request;

public class SNEntry extends BaseEntry {
    public String serialNumber;

    public SNEntry(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
