/*
 * Request body turning one device's push switch on or off.
 */
package com.ai.addx.model.request;

public class PushSwitchEntry extends BaseEntry {
    public String serialNumber;
    public boolean switchOn;
}
