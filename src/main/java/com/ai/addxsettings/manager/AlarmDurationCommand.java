/*
 * Shows the siren duration as a value row. A tap ignores the activity passed in and casts
 * hostFragment to AlarmSettingFragment, so this row only works when that fragment hosts it.
 */
package com.ai.addxsettings.manager;

import android.app.Activity;

import com.ai.addxsettings.ui.fragment.AlarmSettingFragment;
import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** How long the siren sounds (alarmDuration). */
public class AlarmDurationCommand extends ValueItem {
    public AlarmDurationCommand(DeviceAttributesResponse.Modifiable modifiable) {
        super(modifiable);
    }

    @Override
    protected void onClicked(Activity activity) {
        ((AlarmSettingFragment) hostFragment).showChooseAlarmDurationDialog(modifiable);
    }
}
