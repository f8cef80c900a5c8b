/*
 * Night vision switch row; it adds nothing to SwitchItem beyond passing the attribute it shows.
 */
package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Night vision on/off (nightVisionSwitch). */
public class NightVisionSwitch extends SwitchItem {
    public NightVisionSwitch(DeviceAttributesResponse.Modifiable modifiable) {
        super(modifiable);
    }
}
