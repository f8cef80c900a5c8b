/*
 * Besides the main device list, each Addition lists more covered devices for one tier id, together
 * with that tier's end time.
 */
package com.ai.addx.model;

import com.ai.addx.model.response.BaseResponse;
import java.util.List;

/** The devices the user's plans cover. */
public class PaymentServiceResponse extends BaseResponse {
    public DataBean data;

    public static class DataBean implements JsonBean {
        public List<PaySupportDevice> activeDeviceList;
        public List<Addition> additionList;

        public static class Addition implements JsonBean {
            public String tierUId;
            /**
             * Boxed Long, so it is null when absent, and unboxing it to a long then throws
             * NullPointerException.
             */
            public Long endTime;
            public List<PaySupportDevice> activeDeviceList;
        }
    }
}
