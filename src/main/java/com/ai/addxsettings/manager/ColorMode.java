package com.ai.addxsettings.manager;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ai.addxbase.view.CommonChooseItemView;
import com.ai.addxsettings.R;
import com.ai.settingcore.model.response.DeviceAttributesResponse;

/**
 * Night vision in colour, lit by the white light (nightVisionMode white). A tap on the unchecked mode marks the row (tag true) and asks the device for it; the
 * screen moves the check once the device answered.
 */
public class ColorMode extends SettingCommand<CommonChooseItemView> {
    private final String option;

    public ColorMode(DeviceAttributesResponse.Modifiable modifiable, String key) {
        super(modifiable, key);
        this.option = AttributeTextHelper.WHITE;
    }

    /** The row as laid out in its card. */
    public View getItemLayout() {
        return item;
    }

    @Override
    protected CommonChooseItemView create(Activity activity, ViewGroup parent) {
        CommonChooseItemView row = (CommonChooseItemView) LayoutInflater.from(activity)
                .inflate(R.layout.item_setting_choose, parent, false);
        row.setContentText(AttributeTextHelper.getTextByOption(activity, modifiable.name, option));
        row.setChecked(option.equals(String.valueOf(modifiable.value)));
        row.setTag(false);
        row.setOnClickListener(v -> {
            if (row.isChecked()) {
                return;
            }
            row.setTag(true);
            row.setState(1);
            configViewModel(activity).updateAttributes(modifiable.name, option);
        });
        return row;
    }
}
