/*
 * Two-slot card group for sound: live-view sound comes before recording sound whichever setter
 * runs first; a setter never called leaves its slot empty and unshown.
 */
package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Sound in live view and in recordings. */
public class ReceiverCommands extends SettingCommands {
    public ReceiverCommands() {
        super(2);
    }

    public void setLiveReceiverVoiceCommand(DeviceAttributesResponse.Modifiable m) {
        put(0, new LiveReceiverVoiceCommand(m));
    }

    public void setRecordReceiverVoiceCommand(DeviceAttributesResponse.Modifiable m) {
        put(1, new RecordReceiverVoiceCommand(m));
    }
}
