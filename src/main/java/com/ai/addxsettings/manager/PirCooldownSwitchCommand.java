/*
 * Cloud recording interval switch row; it adds nothing to SwitchItem beyond passing the attribute
 * it shows.
 */
package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Cloud recording interval on/off (pirCooldownSwitch). */
public class PirCooldownSwitchCommand extends SwitchItem {
    public PirCooldownSwitchCommand(DeviceAttributesResponse.Modifiable modifiable) {
        super(modifiable);
    }
}
