package com.ai.addxsettings.manager;

import android.app.Activity;
import android.view.ViewGroup;

import com.ai.addxbase.view.CommonSettingItemView;
import com.ai.addxsettings.R;
import com.ai.addxsettings.ui.DeviceShootActivity;
import com.ai.settingcore.model.response.DeviceAttributesResponse;

/**
 * When the SD card records (sdCardVideoModes). The row's tags hold the shown text (R.id.tag_key) and the raw value
 * (R.id.tag_value) of the last choice.
 */
public class SDCardVideoModesCommand extends SettingCommand<CommonSettingItemView> {
    public SDCardVideoModesCommand(DeviceAttributesResponse.Modifiable modifiable) {
        super(modifiable, modifiable.name);
    }

    @Override
    protected CommonSettingItemView create(Activity activity, ViewGroup parent) {
        CommonSettingItemView row = new CommonSettingItemView(activity);
        row.setContentText(title(activity));
        String text = valueText(activity);
        row.setDescText(text);
        row.setTag(R.id.tag_key, text);
        row.setTag(R.id.tag_value, modifiable.value == null ? null : modifiable.value.toString());
        row.setOnClickListener(v -> ((DeviceShootActivity) activity).showChooseShootIntervalDialog(modifiable, row));
        return row;
    }
}
