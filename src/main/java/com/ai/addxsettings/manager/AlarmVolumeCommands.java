/*
 * Holds one siren volume row: setAlarmVolume wraps the attribute in an AlarmVolumeCommand at slot
 * 0.
 */
package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Siren volume. */
public class AlarmVolumeCommands extends SettingCommands {
    public AlarmVolumeCommands() {
        super(1);
    }

    public void setAlarmVolume(DeviceAttributesResponse.Modifiable m) {
        put(0, new AlarmVolumeCommand(m));
    }
}
