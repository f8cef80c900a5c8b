/*
 * Adds nothing to SwitchItem: the key is the attribute's name, and the row and its tap are
 * inherited.
 */
package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Anti-flicker on/off (videoAntiFlickerSwitch). */
public class VideoAntiFlickerSwitch extends SwitchItem {
    public VideoAntiFlickerSwitch(DeviceAttributesResponse.Modifiable modifiable) {
        super(modifiable);
    }
}
