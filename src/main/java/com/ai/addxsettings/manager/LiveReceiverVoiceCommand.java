/*
 * Live-view sound switch row; it adds nothing to SwitchItem beyond passing the attribute it shows.
 */
package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Sound in live view on/off (liveAudioSwitch). */
public class LiveReceiverVoiceCommand extends SwitchItem {
    public LiveReceiverVoiceCommand(DeviceAttributesResponse.Modifiable modifiable) {
        super(modifiable);
    }
}
