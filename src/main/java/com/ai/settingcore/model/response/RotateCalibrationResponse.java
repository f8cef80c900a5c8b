package com.ai.settingcore.model.response;

import com.ai.addx.model.response.BaseResponse;

public class RotateCalibrationResponse extends BaseResponse {
    /** false while a calibration runs, else true (ready to start one) */
    public Boolean data;
}
