/*
 * Holds one charging row: setChargeAutoPowerOnSwitch wraps the attribute in a
 * ChargeAutoPowerCommand at slot 0.
 */
package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Power on when charging. */
public class ChargeAutoPowerCommands extends SettingCommands {
    public ChargeAutoPowerCommands() {
        super(1);
    }

    public void setChargeAutoPowerOnSwitch(DeviceAttributesResponse.Modifiable m) {
        put(0, new ChargeAutoPowerCommand(m));
    }
}
