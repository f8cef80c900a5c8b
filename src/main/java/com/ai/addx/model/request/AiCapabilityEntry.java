/*
 * Request body naming a device code and an AI library version, each set one at a time through its
 * setter.
 */
package com.ai.addx.model.request;

public class AiCapabilityEntry extends BaseEntry {
    public String deviceCode;
    public String a4xAiLibVersion;

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setA4xAiLibVersion(String a4xAiLibVersion) {
        this.a4xAiLibVersion = a4xAiLibVersion;
    }
}
