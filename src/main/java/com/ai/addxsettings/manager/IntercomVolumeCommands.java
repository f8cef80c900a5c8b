/*
 * One-slot card group: setIntercomVolume puts a talk-back volume slider row in slot 0, replacing
 * any earlier row.
 */
package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Talk-back volume. */
public class IntercomVolumeCommands extends SettingCommands {
    public IntercomVolumeCommands() {
        super(1);
    }

    public void setIntercomVolume(DeviceAttributesResponse.Modifiable m) {
        put(0, new IntercomVolumeCommand(m));
    }
}
