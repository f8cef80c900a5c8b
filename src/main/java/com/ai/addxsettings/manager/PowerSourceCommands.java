/*
 * One-slot card group: setPowerSourceType puts the power source row in slot 0, replacing any
 * earlier row.
 */
package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Power source. */
public class PowerSourceCommands extends SettingCommands {
    public PowerSourceCommands() {
        super(1);
    }

    public void setPowerSourceType(DeviceAttributesResponse.Modifiable m) {
        put(0, new PowerSourceCommand(m));
    }
}
