package com.ai.addxsettings.manager;

import android.app.Activity;
import android.view.ViewGroup;

import com.ai.a4xstandarddesign.SettingItemView;
import com.ai.addxsettings.R;

/**
 * Under the timed-sleep switch: says that the sleep times are set in the device's sleep
 * settings (the hub's sleep page).
 */
public class DormancyTimeItem extends SettingCommand<SettingItemView> {
    public DormancyTimeItem() {
        super(null, "dormancyTime");
    }

    @Override
    protected SettingItemView create(Activity activity, ViewGroup parent) {
        SettingItemView row = valueRow(activity, parent);
        row.setDescText(R.string.dormancyTime_desc);
        row.setArrowVisible(android.view.View.GONE);
        return row;
    }
}
