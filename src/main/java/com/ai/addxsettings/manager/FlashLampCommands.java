/*
 * Holds one flash light row: setFlashLampSwitch wraps the attribute in a FlashLightCommand at slot
 * 0.
 */
package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Flash light with the siren. */
public class FlashLampCommands extends SettingCommands {
    public FlashLampCommands() {
        super(1);
    }

    public void setFlashLampSwitch(DeviceAttributesResponse.Modifiable m) {
        put(0, new FlashLightCommand(m));
    }
}
