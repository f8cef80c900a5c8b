/*
 * Sleep plan reply whose data is a list of DeviceSleepPlanBean; the nested DataBean holds one
 * plan's days and times.
 */
package com.ai.addx.model;

import com.ai.addx.model.response.BaseResponse;
import java.util.ArrayList;
import java.util.List;

public class SleepPlanResponse extends BaseResponse {
    public List<DeviceSleepPlanBean> data;

    /** A sleep plan with all its days. */
    public static class DataBean implements JsonBean {
        public Integer period;
        /**
         * Starts as an empty list, so when the JSON omits it, it reads as no days rather than
         * null.
         */
        public List<Integer> planDay = new ArrayList<>();
        public Integer startHour;
        public Integer startMinute;
        public Integer endHour;
        public Integer endMinute;
    }
}
