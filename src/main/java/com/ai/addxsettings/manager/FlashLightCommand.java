package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Flash light with the siren on/off (alarmFlashLightSwitch). */
public class FlashLightCommand extends SwitchItem {
    public FlashLightCommand(DeviceAttributesResponse.Modifiable modifiable) {
        super(modifiable);
    }
}
