package com.ai.addxsettings.manager;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ai.a4xstandarddesign.SettingItemView;
import com.ai.addxsettings.R;
import com.ai.addxsettings.utils.DeviceAttributes;
import com.ai.addxsettings.utils.ViewUtils;
import com.ai.addxsettings.viewmodel.DeviceConfigViewModel;
import com.ai.settingcore.model.response.DeviceAttributesResponse;
import com.belvovia.common.utils.ViewModelHelper;

/**
 * One row of an attribute-driven settings screen: the attribute it shows (may be null for rows
 * that only open another screen), the key a group finds it by, and the row view once built.
 * Rows are built by their group in the group's fixed order; a row calls the host screen's public
 * callbacks, or the host's DeviceConfigViewModel for plain switches.
 */
public abstract class SettingCommand<V extends View> {
    protected final DeviceAttributesResponse.Modifiable modifiable;
    protected final String key;
    protected V item;
    /** The page the rows are shown on: the topmost fragment that holds the rows, else null. */
    protected Fragment hostFragment;

    protected SettingCommand(DeviceAttributesResponse.Modifiable modifiable, String key) {
        this.modifiable = modifiable;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public DeviceAttributesResponse.Modifiable getModifiable() {
        return modifiable;
    }

    public V getItem() {
        return item;
    }

    /** Creates the row view (not yet added to a parent). */
    protected abstract V create(Activity activity, ViewGroup parent);

    /** Builds the row into parent. */
    public void build(Activity activity, ViewGroup parent) {
        hostFragment = ViewUtils.getHostFragment(activity);
        item = create(activity, parent);
        parent.addView(item);
    }

    /** The view model the host screen observes (the fragment's when the rows are on a fragment). */
    protected DeviceConfigViewModel configViewModel(Activity activity) {
        if (hostFragment != null) {
            return ViewModelHelper.get(DeviceConfigViewModel.class, hostFragment);
        }
        return ViewModelHelper.get(DeviceConfigViewModel.class, (FragmentActivity) activity);
    }

    /** Stores a value the device accepted, so the attributes read back what was last set. */
    public void setValue(Object value) {
        if (modifiable != null) {
            modifiable.value = value;
        }
    }

    protected String title(Activity activity) {
        return AttributeTextHelper.getTitle(activity, modifiable != null ? modifiable.name : key);
    }

    protected String valueText(Activity activity) {
        if (modifiable == null || modifiable.value == null) {
            return "";
        }
        return AttributeTextHelper.getTextByOption(activity, modifiable.name, modifiable.value.toString());
    }

    // ---- row views ----

    /** A switch row; a tap sends the new state through onSwitched. */
    protected SettingItemView switchRow(Activity activity, ViewGroup parent) {
        SettingItemView row = (SettingItemView) LayoutInflater.from(activity)
                .inflate(R.layout.item_setting_switch, parent, false);
        row.setContentText(title(activity));
        row.setChecked(modifiable != null && AttributeTextHelper.isOn(modifiable.value));
        row.setSwitchEnable(modifiable == null || !modifiable.disabled);
        row.setOnCheckedChangeListener((CompoundButton button, boolean checked) -> {
            if (button.isPressed()) {
                onSwitched(activity, checked);
            }
        });
        return row;
    }

    /** A row showing the current value; a tap calls onClicked. */
    protected SettingItemView valueRow(Activity activity, ViewGroup parent) {
        SettingItemView row = (SettingItemView) LayoutInflater.from(activity)
                .inflate(R.layout.item_setting_value, parent, false);
        row.setContentText(title(activity));
        String text = valueText(activity);
        row.setDescText(text);
        row.setTag(text);
        row.setOnClickListener(v -> onClicked(activity));
        if (modifiable != null && modifiable.disabled) {
            row.setItemEnable(false);
        }
        return row;
    }

    protected void onSwitched(Activity activity, boolean checked) {
        configViewModel(activity).updateAttributes(modifiable.name, checked);
    }

    protected void onClicked(Activity activity) {
    }

    /** The named setting of the device shown (DeviceAttributes), or null. */
    static DeviceAttributesResponse.Modifiable attribute(String name) {
        java.util.List<DeviceAttributesResponse.Modifiable> all = DeviceAttributes.getINSTANCE().getModifiableAttributes();
        if (all != null) {
            for (DeviceAttributesResponse.Modifiable m : all) {
                if (m != null && name.equals(m.name)) {
                    return m;
                }
            }
        }
        return null;
    }
}
