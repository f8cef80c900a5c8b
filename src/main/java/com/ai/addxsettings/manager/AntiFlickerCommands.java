/*
 * Groups the anti-flicker rows. The switch goes in slot 0 and the frequency in slot 1, and each
 * setter wraps the attribute it is given.
 */
package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Anti-flicker switch and frequency. */
public class AntiFlickerCommands extends SettingCommands {
    public AntiFlickerCommands() {
        super(2);
    }

    public void setAntiFlicker(DeviceAttributesResponse.Modifiable m) {
        put(0, new VideoAntiFlickerSwitch(m));
    }

    public void setFlickerHZ(DeviceAttributesResponse.Modifiable m) {
        put(1, new VideoAntiFlickerFrequency(m));
    }
}
