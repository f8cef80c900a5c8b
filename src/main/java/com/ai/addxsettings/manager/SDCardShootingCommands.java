/*
 * Three-slot card group for SD-card recording; each setter fills its own slot so the order holds
 * whatever order they run in.
 */
package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** SD-card recording mode, interval switch and interval (in this order). */
public class SDCardShootingCommands extends SettingCommands {
    public SDCardShootingCommands() {
        super(3);
    }

    public void setSDCardShootingMode(DeviceAttributesResponse.Modifiable m) {
        put(0, new SDCardVideoModesCommand(m));
    }

    /**
     * Slot 1 holds the interval on/off switch; the interval length goes in slot 2.
     */
    public void setSDCardShootingInterval(DeviceAttributesResponse.Modifiable m) {
        put(1, new SDCardCooldownSwitchCommand(m));
    }

    public void setSDCardShootingIntervalTime(DeviceAttributesResponse.Modifiable m) {
        put(2, new SDCardCooldownSecondsCommand(m));
    }
}
