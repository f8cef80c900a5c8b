/*
 * One-slot card group: setIndicateLampSwitch puts the lamp switch row in slot 0, replacing any
 * earlier row.
 */
package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Indicator lamp. */
public class IndicateLampCommands extends SettingCommands {
    public IndicateLampCommands() {
        super(1);
    }

    public void setIndicateLampSwitch(DeviceAttributesResponse.Modifiable m) {
        put(0, new IndicateLampItem(m));
    }
}
