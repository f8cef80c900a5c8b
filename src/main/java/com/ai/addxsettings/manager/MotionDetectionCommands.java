/*
 * Four-slot card group for motion settings: each setter fills its own slot, so the card shows
 * sensitivity, recording length, tracking and the recording settings link in that order, whatever
 * order they are set in.
 */
package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Sensitivity, recording length, tracking and the recording settings entry. */
public class MotionDetectionCommands extends SettingCommands {
    public MotionDetectionCommands() {
        super(4);
    }

    public void setDetectionSensitivity(DeviceAttributesResponse.Modifiable m) {
        put(0, new SensitivityItem(m));
    }

    public void setRecordDuration(DeviceAttributesResponse.Modifiable m) {
        put(1, new RecordTimeItem(m));
    }

    public void setMotionTrackSwitch(DeviceAttributesResponse.Modifiable m) {
        put(2, new TrackingSwitchItem(m));
    }

    /**
     * The link row carries only a key and no attribute, so its title is looked up from the key.
     */
    public void setShootSettings(String key) {
        put(3, new ShootSettingsItem(key));
    }
}
