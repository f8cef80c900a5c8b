/*
 * Sleep switch row with no attribute behind it: its checked state comes from the DeviceAttributes
 * sleep flag, and a user toggle asks the view model to change sleep for the current serial number.
 */
package com.ai.addxsettings.manager;

import android.app.Activity;
import android.view.ViewGroup;

import com.ai.a4xstandarddesign.SettingItemView;
import com.ai.addxsettings.utils.DeviceAttributes;

/** Sleep now on/off; the device's sleep state comes from its real-time attributes. */
public class SleepStateItem extends SwitchItem {
    /**
     * Serves both as the key a group finds this row by and as the tag sent with each sleep update.
     */
    static final String KEY = "KEY_SLEEP_STATE_SWITCH";

    public SleepStateItem() {
        super(null, KEY);
    }

    @Override
    protected SettingItemView create(Activity activity, ViewGroup parent) {
        // The sleep flag replaces whatever check state the parent row set.
        SettingItemView row = super.create(activity, parent);
        row.setChecked(DeviceAttributes.getINSTANCE().getDeviceIsSleep());
        return row;
    }

    @Override
    protected void onSwitched(Activity activity, boolean checked) {
        String sn = DeviceAttributes.getINSTANCE().getSerialNumber();
        // Without a serial number no request is made, yet the switch stays in its new position on
        // screen.
        if (sn != null) {
            configViewModel(activity).updateSleepSwitchs(sn, checked, KEY);
        }
    }
}
