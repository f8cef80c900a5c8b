/*
 * Every setting is a boxed field with a plain getter and setter and no checks, so the ranges noted
 * on fields are not enforced here and any value, including null, passes through. Only cooldown
 * starts with a value: each new instance builds its own Cooldown marked as unsupported by the
 * device, so instances never share it. Lower-case language codes are offered as constants.
 */
package com.ai.addx.model;

import com.ai.addx.model.request.BaseEntry;
import com.ai.addx.model.request.CooldownEntry;

import java.io.Serializable;

/**
 * A camera's user settings, as the cloud keeps them (device/config) and as a change is sent
 * (device/config/update: only the fields set are changed). Flags are 1 on, 0 off; a null field is
 * not set.
 */
public class UserConfigBean extends BaseEntry implements Serializable {
    /**
     * Lower-case ISO 639-1 codes; nothing in this class checks deviceLanguage against them, so any
     * string can be set.
     */
    public static final String LANGUAGE_EN = "en";
    public static final String LANGUAGE_JA = "ja";
    public static final String LANGUAGE_DE = "de";
    public static final String LANGUAGE_FR = "fr";
    public static final String LANGUAGE_IT = "it";

    /**
     * Names the camera these settings belong to; it is a plain field with no check, so a null or
     * empty value passes through unchanged.
     */
    private String serialNumber;
    /**
     * A free-form string; the LANGUAGE_ constants above are the codes defined in this class.
     */
    private String deviceLanguage;
    /** motion detection on (1) */
    private Integer needMotion;
    /** 1 high, 2 medium, 3 low */
    private Integer motionSensitivity;
    /** record on motion (1) */
    private Integer needVideo;
    /** length of a motion recording in seconds; -1 automatic */
    private Integer videoSeconds;
    /** siren on motion (1) */
    private Integer needAlarm;
    /** how long the siren sounds */
    private Integer alarmSeconds;
    /**
     * Siren volume; its scale is not fixed in this class and no bounds are checked.
     */
    private Integer alarmVolume;
    /**
     * An Integer switch like the other flags; null leaves it unset.
     */
    private Integer voiceVolumeSwitch;
    /**
     * Paired with voiceVolumeSwitch, but the two are set independently, so a volume can be sent
     * while the switch stays unset.
     */
    private Integer voiceVolume;
    /** night vision on (1) */
    private Integer needNightVision;
    /** 1 white light, 0 infrared */
    private Integer nightVisionMode;
    /** 1 low, 2 medium, 3 high */
    private Integer nightThresholdLevel;
    /** white light flashes with the siren (1) */
    private Integer whiteLightScintillation;
    /** recording lamp on (1) */
    private Integer recLamp;
    /** record people only (1) */
    private Integer devicePersonDetect;
    /** motion tracking on (1) */
    private Integer motionTrack;
    /** 1 follows people, else any motion */
    private Integer motionTrackMode;
    /**
     * Paired with antiflicker, which holds the frequency; each is set on its own, with no check
     * that the two agree.
     */
    private Integer antiflickerSwitch;
    /** anti-flicker frequency (Hz) */
    private Integer antiflicker;
    /** baby-cry detection on (1) */
    private Integer cryDetect;
    /** 1 low, 2 medium, 3 high */
    private Integer cryDetectLevel;
    /** picture flipped (1) */
    private Integer mirrorFlip;
    /**
     * Kept as a string; its format is not checked here.
     */
    private String timeZone;
    /** the device updates its firmware by itself */
    private Boolean otaAutoUpgrade;
    /** the doorbell rings the house's mechanical chime (1) */
    private Integer mechanicalDingDongSwitch;
    /** how long the chime rings, in ms */
    private Integer mechanicalDingDongDuration;
    /** Pause between two recordings; until the device says otherwise, it has none. */
    private CooldownEntry.Cooldown cooldown = noCooldown();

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

    /**
     * Returns null when unset, as every Integer getter here does; assigning the result straight to
     * an int unboxes it and throws NullPointerException, so callers compare against null or keep
     * an Integer.
     */
    public Integer getNeedMotion() {
        return needMotion;
    }

    public void setNeedMotion(Integer needMotion) {
        this.needMotion = needMotion;
    }

    /**
     * Here 1 is the most sensitive, while cryDetectLevel and nightThresholdLevel run the other
     * way, from 1 low to 3 high.
     */
    public Integer getMotionSensitivity() {
        return motionSensitivity;
    }

    public void setMotionSensitivity(Integer motionSensitivity) {
        this.motionSensitivity = motionSensitivity;
    }

    public Integer getNeedVideo() {
        return needVideo;
    }

    public void setNeedVideo(Integer needVideo) {
        this.needVideo = needVideo;
    }

    /**
     * -1 is a real value (automatic), so a negative number must not be read as unset; only null
     * means unset.
     */
    public Integer getVideoSeconds() {
        return videoSeconds;
    }

    public void setVideoSeconds(Integer videoSeconds) {
        this.videoSeconds = videoSeconds;
    }

    public Integer getNeedAlarm() {
        return needAlarm;
    }

    public void setNeedAlarm(Integer needAlarm) {
        this.needAlarm = needAlarm;
    }

    public Integer getAlarmSeconds() {
        return alarmSeconds;
    }

    public void setAlarmSeconds(Integer alarmSeconds) {
        this.alarmSeconds = alarmSeconds;
    }

    public Integer getAlarmVolume() {
        return alarmVolume;
    }

    public void setAlarmVolume(Integer alarmVolume) {
        this.alarmVolume = alarmVolume;
    }

    public Integer getVoiceVolumeSwitch() {
        return voiceVolumeSwitch;
    }

    public void setVoiceVolumeSwitch(Integer voiceVolumeSwitch) {
        this.voiceVolumeSwitch = voiceVolumeSwitch;
    }

    public Integer getVoiceVolume() {
        return voiceVolume;
    }

    public void setVoiceVolume(Integer voiceVolume) {
        this.voiceVolume = voiceVolume;
    }

    public Integer getNeedNightVision() {
        return needNightVision;
    }

    public void setNeedNightVision(Integer needNightVision) {
        this.needNightVision = needNightVision;
    }

    /**
     * 0 is a real choice (infrared), not an unset value; only null is unset.
     */
    public Integer getNightVisionMode() {
        return nightVisionMode;
    }

    public void setNightVisionMode(Integer nightVisionMode) {
        this.nightVisionMode = nightVisionMode;
    }

    public Integer getNightThresholdLevel() {
        return nightThresholdLevel;
    }

    public void setNightThresholdLevel(Integer nightThresholdLevel) {
        this.nightThresholdLevel = nightThresholdLevel;
    }

    public Integer getWhiteLightScintillation() {
        return whiteLightScintillation;
    }

    public void setWhiteLightScintillation(Integer whiteLightScintillation) {
        this.whiteLightScintillation = whiteLightScintillation;
    }

    public Integer getRecLamp() {
        return recLamp;
    }

    public void setRecLamp(Integer recLamp) {
        this.recLamp = recLamp;
    }

    public Integer getDevicePersonDetect() {
        return devicePersonDetect;
    }

    public void setDevicePersonDetect(Integer devicePersonDetect) {
        this.devicePersonDetect = devicePersonDetect;
    }

    public Integer getMotionTrack() {
        return motionTrack;
    }

    public void setMotionTrack(Integer motionTrack) {
        this.motionTrack = motionTrack;
    }

    public Integer getMotionTrackMode() {
        return motionTrackMode;
    }

    public void setMotionTrackMode(Integer motionTrackMode) {
        this.motionTrackMode = motionTrackMode;
    }

    public Integer getAntiflickerSwitch() {
        return antiflickerSwitch;
    }

    public void setAntiflickerSwitch(Integer antiflickerSwitch) {
        this.antiflickerSwitch = antiflickerSwitch;
    }

    public Integer getAntiflicker() {
        return antiflicker;
    }

    public void setAntiflicker(Integer antiflicker) {
        this.antiflicker = antiflicker;
    }

    public Integer getCryDetect() {
        return cryDetect;
    }

    public void setCryDetect(Integer cryDetect) {
        this.cryDetect = cryDetect;
    }

    public Integer getCryDetectLevel() {
        return cryDetectLevel;
    }

    public void setCryDetectLevel(Integer cryDetectLevel) {
        this.cryDetectLevel = cryDetectLevel;
    }

    public Integer getMirrorFlip() {
        return mirrorFlip;
    }

    public void setMirrorFlip(Integer mirrorFlip) {
        this.mirrorFlip = mirrorFlip;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * A Boolean, unlike the 1/0 Integer flags: true or false, and null when unset.
     */
    public Boolean getOtaAutoUpgrade() {
        return otaAutoUpgrade;
    }

    public void setOtaAutoUpgrade(Boolean otaAutoUpgrade) {
        this.otaAutoUpgrade = otaAutoUpgrade;
    }

    public Integer getMechanicalDingDongSwitch() {
        return mechanicalDingDongSwitch;
    }

    public void setMechanicalDingDongSwitch(Integer mechanicalDingDongSwitch) {
        this.mechanicalDingDongSwitch = mechanicalDingDongSwitch;
    }

    public Integer getMechanicalDingDongDuration() {
        return mechanicalDingDongDuration;
    }

    /**
     * Takes milliseconds, unlike videoSeconds, which takes seconds; a two-second chime, for
     * example, is 2000.
     */
    public void setMechanicalDingDongDuration(Integer mechanicalDingDongDuration) {
        this.mechanicalDingDongDuration = mechanicalDingDongDuration;
    }

    /**
     * Returns the held object itself, not a copy, so changing its fields changes this config's
     * cooldown.
     */
    public CooldownEntry.Cooldown getCooldown() {
        return cooldown;
    }

    /**
     * Replaces the default built by noCooldown; passing null leaves no cooldown object, and
     * getCooldown then returns null.
     */
    public void setCooldown(CooldownEntry.Cooldown cooldown) {
        this.cooldown = cooldown;
    }

    /**
     * Builds a fresh Cooldown on each call with isDeviceSupport false, so a config the device has
     * not filled in reports the pause as unsupported; because the field initializer calls it, each
     * instance gets its own object.
     */
    private static CooldownEntry.Cooldown noCooldown() {
        CooldownEntry.Cooldown cooldown = new CooldownEntry.Cooldown();
        cooldown.isDeviceSupport = false;
        return cooldown;
    }
}
