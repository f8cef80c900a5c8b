package com.ai.addxsettings.manager;

import android.app.Activity;

import com.ai.addxsettings.ui.DeviceVideoSettingActivity;

/** Explains the starlight sensor of devices that have one. */
class StarlightSensorItem extends LinkItem {
    StarlightSensorItem(String key) {
        super(key);
    }

    @Override
    protected void onClicked(Activity activity) {
        ((DeviceVideoSettingActivity) activity).showStarLightSensorDialog();
    }
}
