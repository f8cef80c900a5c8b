/*
 * Shows the timed-sleep switch, a plain SwitchItem over the attribute it is given.
 */
package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Timed sleep on/off (timedDormancySwitch). */
public class DormancySwitchItem extends SwitchItem {
    public DormancySwitchItem(DeviceAttributesResponse.Modifiable modifiable) {
        super(modifiable);
    }
}
