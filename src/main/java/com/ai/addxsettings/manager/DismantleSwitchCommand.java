/*
 * Shows the anti-removal alarm switch, a plain SwitchItem over the attribute it is given.
 */
package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Anti-removal alarm on/off (antiDisassemblyAlarmSwitch). */
public class DismantleSwitchCommand extends SwitchItem {
    public DismantleSwitchCommand(DeviceAttributesResponse.Modifiable modifiable) {
        super(modifiable);
    }
}
