package com.ai.addxsettings.manager;

import android.app.Activity;
import android.view.ViewGroup;

import com.ai.a4xstandarddesign.SettingItemView;

/** A row that opens another screen or explanation; it shows no value. */
abstract class LinkItem extends SettingCommand<SettingItemView> {
    LinkItem(String key) {
        super(null, key);
    }

    @Override
    protected SettingItemView create(Activity activity, ViewGroup parent) {
        SettingItemView row = valueRow(activity, parent);
        row.setDescText("");
        return row;
    }
}
