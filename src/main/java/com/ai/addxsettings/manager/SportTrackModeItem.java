/*
 * Motion tracking mode value row; a tap opens the host activity's tracking mode dialog with this
 * attribute.
 */
package com.ai.addxsettings.manager;

import android.app.Activity;

import com.ai.addxsettings.ui.MotionDetectionV1Activity;
import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** What motion tracking follows (the tracking mode attribute). */
public class SportTrackModeItem extends ValueItem {
    public SportTrackModeItem(DeviceAttributesResponse.Modifiable modifiable) {
        super(modifiable);
    }

    /**
     * Works only on a MotionDetectionV1Activity; the cast fails on any other host.
     */
    @Override
    protected void onClicked(Activity activity) {
        ((MotionDetectionV1Activity) activity).showChooseSportTrackModeDialog(modifiable);
    }
}
