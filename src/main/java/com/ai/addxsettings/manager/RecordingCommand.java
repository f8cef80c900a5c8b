/*
 * Two-slot card group: resolution in slot 0, then the picture-flip switch in slot 1, which is
 * built without an attribute.
 */
package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Recording resolution and picture flip. */
public class RecordingCommand extends SettingCommands {
    public RecordingCommand() {
        super(2);
    }

    public void setRotateResolution(DeviceAttributesResponse.Modifiable m) {
        put(0, new VideoResolution(m));
    }

    public void setRotateVideo() {
        put(1, new FlipSwitchItem());
    }
}
