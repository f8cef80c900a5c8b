/*
 * A value row whose tap hands the attribute to the host screen's resolution dialog; the host must
 * be a DeviceVideoSettingActivity or the cast fails.
 */
package com.ai.addxsettings.manager;

import android.app.Activity;

import com.ai.addxsettings.ui.DeviceVideoSettingActivity;
import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Recording resolution (videoResolution). */
public class VideoResolution extends ValueItem {
    public VideoResolution(DeviceAttributesResponse.Modifiable modifiable) {
        super(modifiable);
    }

    @Override
    protected void onClicked(Activity activity) {
        ((DeviceVideoSettingActivity) activity).showChooseResolutionDialog(modifiable);
    }
}
