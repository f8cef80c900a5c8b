/*
 * Shows the siren volume as a SeekItem over the given attribute, passing true as its second
 * argument.
 */
package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Siren volume (alarmVolume). */
public class AlarmVolumeCommand extends SeekItem {
    public AlarmVolumeCommand(DeviceAttributesResponse.Modifiable modifiable) {
        super(modifiable, true);
    }
}
