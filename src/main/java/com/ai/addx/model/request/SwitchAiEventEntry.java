/*
 * Request body turning one AI event object on or off for a device, with all three values set by
 * the constructor.
 */
package com.ai.addx.model.request;

public class SwitchAiEventEntry extends BaseEntry {
    public String serialNumber;
    public boolean checked;
    public String eventObject;

    public SwitchAiEventEntry(String serialNumber, boolean checked, String eventObject) {
        this.serialNumber = serialNumber;
        this.checked = checked;
        this.eventObject = eventObject;
    }
}
