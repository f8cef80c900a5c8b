/*
 * Gathers a device's voice settings into three indexed slots; each setter wraps the given
 * attribute in its own command type before storing it at that setter's index.
 */
package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Device language, doorbell tone and prompt volume (in this order). */
public class VoiceInfoCommands extends SettingCommands {
    public VoiceInfoCommands() {
        super(3);
    }

    public void setDeviceLanguage(DeviceAttributesResponse.Modifiable m) {
        put(0, new DeviceLanguageCommand(m));
    }

    public void setDeviceRing(DeviceAttributesResponse.Modifiable m) {
        put(1, new DoorbellRingCommand(m));
    }

    public void setDeviceVolumeCommand(DeviceAttributesResponse.Modifiable m) {
        put(2, new VoiceVolumeCommand(m));
    }
}
