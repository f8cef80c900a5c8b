/*
 * Shows the night-vision sensitivity as a value row built with an explicit key. A tap casts the
 * activity to DeviceVideoSettingActivity to open its sensitivity dialog, so the row must live on
 * that screen.
 */
package com.ai.addxsettings.manager;

import android.app.Activity;

import com.ai.addxsettings.ui.DeviceVideoSettingActivity;
import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** How dark it must get before night vision starts (nightVisionSensitivity). */
public class AmbientLightSensitivity extends ValueItem {
    public AmbientLightSensitivity(DeviceAttributesResponse.Modifiable modifiable, String key) {
        super(modifiable, key);
    }

    @Override
    protected void onClicked(Activity activity) {
        ((DeviceVideoSettingActivity) activity).showAmbientLightSensitivityDialog(modifiable);
    }
}
