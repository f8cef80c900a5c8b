/*
 * SD-card interval switch row; it adds nothing to SwitchItem beyond passing the attribute it
 * shows.
 */
package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** SD-card recording interval on/off (sdCardCooldownSwitch). */
public class SDCardCooldownSwitchCommand extends SwitchItem {
    public SDCardCooldownSwitchCommand(DeviceAttributesResponse.Modifiable modifiable) {
        super(modifiable);
    }
}
