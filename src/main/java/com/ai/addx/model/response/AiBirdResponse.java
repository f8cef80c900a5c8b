/*
 * Answer with the bird AI settings: whether AI analysis and AI notifications are switched on.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;

public class AiBirdResponse extends BaseResponse {
    public AiBirdSettingBean data;

    public static class AiBirdSettingBean implements JsonBean {
        public boolean aiAnalyzeSwitch;
        public boolean aiNotifySwitch;
    }
}
