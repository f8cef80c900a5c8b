/*
 * Holds one call notification row: setCallSwitch wraps the attribute in a CallCommandItem at slot
 * 0.
 */
package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Call notification. */
public class CallCommands extends SettingCommands {
    public CallCommands() {
        super(1);
    }

    public void setCallSwitch(DeviceAttributesResponse.Modifiable m) {
        put(0, new CallCommandItem(m));
    }
}
