/*
 * A slider row for the prompt volume; apart from the false flag it passes, SeekItem supplies
 * everything.
 */
package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Prompt volume (voiceVolume). */
public class VoiceVolumeCommand extends SeekItem {
    public VoiceVolumeCommand(DeviceAttributesResponse.Modifiable modifiable) {
        super(modifiable, false);
    }
}
