/*
 * One-slot card group: setMotionDetection puts the detection switch row in slot 0, replacing any
 * earlier row.
 */
package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Motion detection on/off. */
public class MotionDetectionSwitchCommands extends SettingCommands {
    public MotionDetectionSwitchCommands() {
        super(1);
    }

    public void setMotionDetection(DeviceAttributesResponse.Modifiable m) {
        put(0, new DetectionSwitchItem(m));
    }
}
