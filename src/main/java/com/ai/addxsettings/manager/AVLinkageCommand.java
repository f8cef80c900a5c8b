/*
 * Holds one live-stream codec row: setSwitchEncodeCommand puts a SwitchEncodeItem, built without
 * any device attribute, in slot 0.
 */
package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Live-stream codec entry. */
public class AVLinkageCommand extends SettingCommands {
    public AVLinkageCommand() {
        super(1);
    }

    public void setSwitchEncodeCommand() {
        put(0, new SwitchEncodeItem());
    }
}
