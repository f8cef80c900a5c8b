/*
 * Link row that opens DeviceShootActivity for the device the current settings screen is showing.
 */
package com.ai.addxsettings.manager;

import android.app.Activity;
import android.content.Intent;

import com.ai.addxsettings.ui.BaseDeviceConfigActivity;
import com.ai.addxsettings.ui.DeviceShootActivity;

/** Opens the recording settings (intervals, SD-card recording modes). */
class ShootSettingsItem extends LinkItem {
    ShootSettingsItem(String key) {
        super(key);
    }

    @Override
    protected void onClicked(Activity activity) {
        Intent intent = new Intent(activity, DeviceShootActivity.class);
        // The host must be a BaseDeviceConfigActivity, since the device is read from it and passed
        // under the DEVICE_BEAN extra.
        intent.putExtra("DEVICE_BEAN", ((BaseDeviceConfigActivity) activity).getDevice());
        activity.startActivity(intent);
    }
}
