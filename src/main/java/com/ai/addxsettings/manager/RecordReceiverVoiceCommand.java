/*
 * Recording sound switch row; it adds nothing to SwitchItem beyond passing the attribute it shows.
 */
package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Sound in recordings on/off (recordingAudioSwitch). */
public class RecordReceiverVoiceCommand extends SwitchItem {
    public RecordReceiverVoiceCommand(DeviceAttributesResponse.Modifiable modifiable) {
        super(modifiable);
    }
}
