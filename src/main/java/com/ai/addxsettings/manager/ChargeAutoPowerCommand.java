/*
 * Shows the auto-power-on-when-charging switch, a plain SwitchItem over the attribute it is given.
 */
package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Power on when charging starts (chargeAutoPowerOnSwitch). */
public class ChargeAutoPowerCommand extends SwitchItem {
    public ChargeAutoPowerCommand(DeviceAttributesResponse.Modifiable modifiable) {
        super(modifiable);
    }
}
