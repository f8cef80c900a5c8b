/*
 * Request body setting a device's AI analysis and notification switches together.
 */
package com.ai.addx.model.request;

public class AiBirdUpdateEntry extends BaseEntry {
    public String serialNumber;
    public boolean aiAnalyzeSwitch;
    public boolean aiNotifySwitch;
}
