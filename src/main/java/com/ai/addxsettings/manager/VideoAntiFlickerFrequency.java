/*
 * A value row whose tap asks the host screen to offer the frequency choices for this attribute;
 * the host must be a DeviceVideoSettingActivity or the cast fails.
 */
package com.ai.addxsettings.manager;

import android.app.Activity;

import com.ai.addxsettings.ui.DeviceVideoSettingActivity;
import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Anti-flicker frequency (videoAntiFlickerFrequency). */
public class VideoAntiFlickerFrequency extends ValueItem {
    public VideoAntiFlickerFrequency(DeviceAttributesResponse.Modifiable modifiable) {
        super(modifiable);
    }

    @Override
    protected void onClicked(Activity activity) {
        ((DeviceVideoSettingActivity) activity).showChooseAntiFlickerDialog(modifiable);
    }
}
