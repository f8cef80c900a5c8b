/*
 * Shows the call notification switch, a plain SwitchItem over the attribute it is given.
 */
package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Call notification on/off (deviceCallNotifySwitch). */
public class CallCommandItem extends SwitchItem {
    public CallCommandItem(DeviceAttributesResponse.Modifiable modifiable) {
        super(modifiable);
    }
}
