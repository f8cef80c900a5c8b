/*
 * Answer whose data gives the device's default codec as a string.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;

public class SwitchEnCodeResponse extends BaseResponse {
    public DataBean data;

    public static class DataBean implements JsonBean {
        public String defaultCodec;
    }
}
