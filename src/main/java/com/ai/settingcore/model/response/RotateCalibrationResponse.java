package com.ai.settingcore.model.response;

import com.ai.addx.model.response.BaseResponse;

public class RotateCalibrationResponse extends BaseResponse {
    /** true once the device is calibrated, false while a calibration runs or none was done */
    public Boolean data;
}
