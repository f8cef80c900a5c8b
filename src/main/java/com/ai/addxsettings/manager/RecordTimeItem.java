/*
 * Motion recording length value row; a tap opens the host activity's recording duration dialog
 * with this attribute.
 */
package com.ai.addxsettings.manager;

import android.app.Activity;

import com.ai.addxsettings.ui.MotionDetectionV1Activity;
import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Length of a motion recording (pirRecordTime). */
public class RecordTimeItem extends ValueItem {
    public RecordTimeItem(DeviceAttributesResponse.Modifiable modifiable) {
        super(modifiable);
    }

    /**
     * Works only on a MotionDetectionV1Activity; the cast fails on any other host.
     */
    @Override
    protected void onClicked(Activity activity) {
        ((MotionDetectionV1Activity) activity).showChooseRecordDurationDialog(modifiable);
    }
}
