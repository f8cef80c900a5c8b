/*
 * Volume slider row that builds itself instead of going through create(): build inflates the seek
 * layout, adds the whole row to the card and keeps only the slider as item. The slider starts at
 * the attribute's value, each move refreshes the host's icon when the page is a
 * DeviceVoiceSettingV1Activity, and setValue keeps the slider in step with later accepted values.
 */
package com.ai.addxsettings.manager;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ai.addxbase.view.AddxSeekbar;
import com.ai.addxsettings.R;
import com.ai.addxsettings.ui.DeviceVoiceSettingV1Activity;
import com.ai.addxsettings.utils.ViewUtils;
import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** A volume row: title and a 0..100 slider; letting go sends the new volume. */
public class SeekItem extends SettingCommand<AddxSeekbar> {
    /**
     * Picks which host icon follows the slider: the ring icon when true, the voice icon when
     * false.
     */
    private final boolean ringIcon;

    protected SeekItem(DeviceAttributesResponse.Modifiable modifiable, boolean ringIcon) {
        super(modifiable, modifiable.name);
        this.ringIcon = ringIcon;
    }

    @Override
    public void build(Activity activity, ViewGroup parent) {
        LinearLayout row = (LinearLayout) LayoutInflater.from(activity)
                .inflate(R.layout.item_setting_seek, parent, false);
        ((TextView) row.findViewById(R.id.tv_seek_title)).setText(title(activity));
        parent.addView(row);
        // Set before any listener can fire, so configViewModel uses the fragment's view model when
        // the page is a fragment.
        hostFragment = ViewUtils.getHostFragment(activity);
        item = row.findViewById(R.id.seek_bar);
        // The attribute value is turned into an int before it becomes the slider's starting
        // position.
        int progress = AttributeTextHelper.toInt(modifiable.value);
        item.setProgress(progress);
        setIcon(activity, progress);
        item.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                setIcon(activity, value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sending only on release gives one update with the final progress per drag,
                // rather than one per step.
                configViewModel(activity).updateAttributes(modifiable.name, seekBar.getProgress());
            }
        });
    }

    /**
     * On any other activity type the icon is left alone, so the slider works on other pages too.
     */
    private void setIcon(Activity activity, int progress) {
        if (activity instanceof DeviceVoiceSettingV1Activity) {
            if (ringIcon) {
                ((DeviceVoiceSettingV1Activity) activity).setRingIcon(item, progress);
            } else {
                ((DeviceVoiceSettingV1Activity) activity).setVoiceIcon(item, progress);
            }
        }
    }

    @Override
    protected AddxSeekbar create(Activity activity, ViewGroup parent) {
        // Never reached because build is overridden; a subclass that calls super.build would hit
        // this.
        throw new UnsupportedOperationException("built by build()");
    }

    @Override
    public void setValue(Object value) {
        // The attribute is stored first; before build, item is null and only the attribute
        // changes.
        super.setValue(value);
        if (item != null) {
            item.setProgress(AttributeTextHelper.toInt(value));
        }
    }
}
