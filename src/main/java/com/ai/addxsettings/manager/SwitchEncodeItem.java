/*
 * A settings row keyed liveStreamCodec; a tap hands the host screen's current device to that
 * screen's codec page, so the host must be a DeviceVideoSettingActivity.
 */
package com.ai.addxsettings.manager;

import android.app.Activity;

import com.ai.addxsettings.ui.DeviceVideoSettingActivity;

/** Opens the live-stream codec choice (H.264/H.265). */
class SwitchEncodeItem extends LinkItem {
    SwitchEncodeItem() {
        super("liveStreamCodec");
    }

    @Override
    protected void onClicked(Activity activity) {
        DeviceVideoSettingActivity host = (DeviceVideoSettingActivity) activity;
        host.toSwitchEncodeActivity(activity, host.getDevice());
    }
}
