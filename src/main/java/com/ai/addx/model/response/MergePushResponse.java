/*
 * Answer telling, through the string flag data.messageMergeSwitch, whether notifications are
 * merged.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;

public class MergePushResponse extends BaseResponse {
    public DataBean data;

    public static class DataBean implements JsonBean {
        /** "1" when notifications are merged */
        public String messageMergeSwitch;
    }
}
