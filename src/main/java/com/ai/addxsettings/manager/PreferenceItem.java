package com.ai.addxsettings.manager;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ai.addxbase.view.CommonChooseItemView;
import com.ai.addxsettings.R;
import com.ai.settingcore.model.response.DeviceAttributesResponse;

/**
 * Record people only (pirAi) as a check row. A tap asks for the other value; the screen shows
 * the loading state and flips the check once the device took it.
 */
public class PreferenceItem extends SettingCommand<CommonChooseItemView> {
    public CommonChooseItemView mItem;

    public PreferenceItem(DeviceAttributesResponse.Modifiable modifiable) {
        super(modifiable, modifiable.name);
    }

    @Override
    protected CommonChooseItemView create(Activity activity, ViewGroup parent) {
        mItem = (CommonChooseItemView) LayoutInflater.from(activity).inflate(R.layout.item_setting_choose, parent, false);
        mItem.setContentText(title(activity));
        mItem.setChecked(AttributeTextHelper.isOn(modifiable.value));
        mItem.setOnClickListener(v -> configViewModel(activity).updateAttributes(modifiable.name, !mItem.isChecked()));
        return mItem;
    }
}
