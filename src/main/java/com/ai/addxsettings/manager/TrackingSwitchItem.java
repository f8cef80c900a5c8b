/*
 * Adds nothing to SwitchItem: the key is the attribute's name, and the row and its tap are
 * inherited.
 */
package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Motion tracking on/off (motionTrackingSwitch). */
public class TrackingSwitchItem extends SwitchItem {
    public TrackingSwitchItem(DeviceAttributesResponse.Modifiable modifiable) {
        super(modifiable);
    }
}
