/*
 * Builds the pan-tilt calibration row and starts a calibration. The row is built with no attribute
 * and the key rotateCalibration. create inflates the calibration layout and sets its title.
 * execute reads the serial number from the DeviceAttributes singleton and hands it to the shared
 * DeviceConfigViewModel.
 */
package com.ai.addxsettings.manager;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ai.addxsettings.R;
import com.ai.addxsettings.utils.DeviceAttributes;
import com.ai.addxsettings.viewmodel.DeviceConfigViewModel;
import com.belvovia.common.utils.ViewModelHelper;

/** The calibration row; execute() starts a calibration of the device shown. */
public class CalibrationListItem extends SettingCommand<CalibrationItemView> {
    public CalibrationListItem() {
        super(null, "rotateCalibration");
    }

    @Override
    protected CalibrationItemView create(Activity activity, ViewGroup parent) {
        // The cast holds only while the root of item_setting_calibration is a CalibrationItemView.
        CalibrationItemView row = (CalibrationItemView) LayoutInflater.from(activity)
                .inflate(R.layout.item_setting_calibration, parent, false);
        row.setContentText(activity.getString(R.string.rotateCalibration_title));
        return row;
    }

    /** Starts the calibration and follows it until the device reports it done. */
    public void execute(Activity activity) {
        String sn = DeviceAttributes.getINSTANCE().getSerialNumber();
        // With no device loaded nothing happens, and the user gets no message.
        if (sn == null) {
            return;
        }
        // The view model is fetched from ViewModelHelper with the Application, not the activity.
        ViewModelHelper.getGlobal((Application) activity.getApplicationContext(), DeviceConfigViewModel.class)
                .rotateCalibration(sn, true, true);
    }
}
