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

    // ---- switches read through DeviceConfigHelp: 1 is on, anything else off ----
    public Integer whiteLightScintillation;
    public Integer needNightVision;
    public Integer needVideo;
    public Integer needAlarm;
    public Integer needMotion;
    public Integer motionTrack;
    /** 0 one-way move, 1 turn. */
    public Integer motionTrackMode;
    public Integer devicePersonDetect;
    public Integer antiflickerSwitch;
    public Integer recLamp;
    public Integer voiceVolumeSwitch;
    public com.ai.addx.model.request.CooldownEntry.Cooldown cooldown;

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
