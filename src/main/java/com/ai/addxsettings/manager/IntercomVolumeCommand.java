/*
 * Talk-back volume slider row; passing false to SeekItem makes the voice icon, not the ring icon,
 * follow the slider.
 */
package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Talk-back volume (liveSpeakerVolume). */
public class IntercomVolumeCommand extends SeekItem {
    public IntercomVolumeCommand(DeviceAttributesResponse.Modifiable modifiable) {
        super(modifiable, false);
    }
}
