package com.ai.settingcore.model.response;

import com.ai.addx.model.response.BaseResponse;

public class RotateCalibrationResponse extends BaseResponse {
}
