/*
 * Groups the siren rows. setAlarmSwitch fills slot 0 with a MotionAlertCommand and
 * setAlarmDuration fills slot 1 with an AlarmDurationCommand, matching the 2 passed to the
 * superclass.
 */
package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Siren on motion and how long it sounds. */
public class AlarmCommands extends SettingCommands {
    public AlarmCommands() {
        super(2);
    }

    public void setAlarmSwitch(DeviceAttributesResponse.Modifiable m) {
        put(0, new MotionAlertCommand(m));
    }

    public void setAlarmDuration(DeviceAttributesResponse.Modifiable m) {
        put(1, new AlarmDurationCommand(m));
    }
}
