package com.ai.addx.model;

import java.io.Serializable;

/** A camera's user settings; here the device language, with the language codes it can take. */
public class UserConfigBean implements Serializable {
    public static final String LANGUAGE_EN = "en";
    public static final String LANGUAGE_JA = "ja";
    public static final String LANGUAGE_DE = "de";
    public static final String LANGUAGE_FR = "fr";
    public static final String LANGUAGE_IT = "it";

    private String serialNumber;
    private String deviceLanguage;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getDeviceLanguage() {
        return deviceLanguage;
    }

    public void setDeviceLanguage(String deviceLanguage) {
        this.deviceLanguage = deviceLanguage;
    }
}
