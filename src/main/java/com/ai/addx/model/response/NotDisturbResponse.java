/*
 * isShield tells whether do-not-disturb is on, and the three ints hold its time values.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;

/** Do-not-disturb state; times in seconds. */
public class NotDisturbResponse extends BaseResponse {
    public DataBean data;

    public static class DataBean implements JsonBean {
        public boolean isShield;
        public int timeSlot;
        public int timeSet;
        public int currentTime;
    }
}
