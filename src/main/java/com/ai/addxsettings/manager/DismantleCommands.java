/*
 * Holds one anti-removal row: setDismantleSwitch wraps the attribute in a DismantleSwitchCommand
 * at slot 0.
 */
package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Anti-removal alarm. */
public class DismantleCommands extends SettingCommands {
    public DismantleCommands() {
        super(1);
    }

    public void setDismantleSwitch(DeviceAttributesResponse.Modifiable m) {
        put(0, new DismantleSwitchCommand(m));
    }
}
