/*
 * Siren-on-motion switch row; it adds nothing to SwitchItem beyond passing the attribute it shows.
 */
package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Siren on motion on/off (motionAlertSwitch). */
public class MotionAlertCommand extends SwitchItem {
    public MotionAlertCommand(DeviceAttributesResponse.Modifiable modifiable) {
        super(modifiable);
    }
}
