package com.ai.addxsettings.manager;

import android.app.Activity;

import com.ai.addxsettings.ui.DeviceVoiceSettingV1Activity;
import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** The doorbell's ring tone (doorBellRing); its tag is the chosen tone, counted from 1. */
public class DoorbellRingCommand extends ValueItem {
    public DoorbellRingCommand(DeviceAttributesResponse.Modifiable modifiable) {
        super(modifiable);
    }

    @Override
    protected void onClicked(Activity activity) {
        ((DeviceVoiceSettingV1Activity) activity).jumpDoorbellRing();
    }
}
