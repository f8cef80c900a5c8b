/*
 * Indicator lamp switch row; it adds nothing to SwitchItem beyond passing the attribute it shows.
 */
package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Indicator lamp on/off (recLampSwitch). */
public class IndicateLampItem extends SwitchItem {
    public IndicateLampItem(DeviceAttributesResponse.Modifiable modifiable) {
        super(modifiable);
    }
}
