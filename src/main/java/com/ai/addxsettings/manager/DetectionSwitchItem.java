package com.ai.addxsettings.manager;

import android.app.Activity;

import com.ai.addxsettings.ui.MotionDetectionV1Activity;
import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Motion detection on/off (pirSwitch); turning it off is confirmed by the screen first. */
public class DetectionSwitchItem extends SwitchItem {
    public DetectionSwitchItem(DeviceAttributesResponse.Modifiable modifiable) {
        super(modifiable);
    }

    @Override
    protected void onSwitched(Activity activity, boolean checked) {
        ((MotionDetectionV1Activity) activity).showTurnOffDetectionDialog(modifiable, checked);
    }
}
