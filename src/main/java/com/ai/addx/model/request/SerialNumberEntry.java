/*
 * Request body holding one serial number, assigned directly after construction.
 */
package com.ai.addx.model.request;

public class SerialNumberEntry extends BaseEntry {
    public String serialNumber;
}
