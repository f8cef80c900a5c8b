/*
 * Builds a switch row for one device attribute; the row comes from switchRow in SettingCommand,
 * which also keeps the attribute and the key passed here.
 */
package com.ai.addxsettings.manager;

import android.app.Activity;
import android.view.ViewGroup;

import com.ai.a4xstandarddesign.SettingItemView;
import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** A switch row for a true/false attribute; a tap sends the new value. */
public class SwitchItem extends SettingCommand<SettingItemView> {
    public SwitchItem(DeviceAttributesResponse.Modifiable modifiable) {
        // A null attribute gives a null key instead of failing on its name.
        super(modifiable, modifiable == null ? null : modifiable.name);
    }

    /**
     * Lets subclasses use a key other than the attribute's own name.
     */
    protected SwitchItem(DeviceAttributesResponse.Modifiable modifiable, String key) {
        super(modifiable, key);
    }

    @Override
    protected SettingItemView create(Activity activity, ViewGroup parent) {
        return switchRow(activity, parent);
    }
}
