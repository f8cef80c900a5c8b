package com.ai.addxsettings.manager;

import android.app.Activity;
import android.view.ViewGroup;

import com.ai.a4xstandarddesign.SettingItemView;
import com.ai.settingcore.model.response.DeviceAttributesResponse;

/**
 * A row showing an attribute's value (also kept in the row's tag, the text a choice dialog
 * compares with); a tap asks the host screen to offer the choices.
 */
public class ValueItem extends SettingCommand<SettingItemView> {
    public ValueItem(DeviceAttributesResponse.Modifiable modifiable) {
        super(modifiable, modifiable == null ? null : modifiable.name);
    }

    protected ValueItem(DeviceAttributesResponse.Modifiable modifiable, String key) {
        super(modifiable, key);
    }

    @Override
    protected SettingItemView create(Activity activity, ViewGroup parent) {
        return valueRow(activity, parent);
    }
}
