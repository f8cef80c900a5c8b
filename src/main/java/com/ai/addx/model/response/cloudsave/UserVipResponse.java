/*
 * Response describing the user's cloud plan. Data holds the plan flags, tier id and names, end
 * time, a reminder type with its popup text, and subTierList, whose tiers each have start and end
 * times. VipProduct is a separate bean that ShouldReminderResponse also uses.
 */
package com.ai.addx.model.response.cloudsave;

import com.ai.addx.model.JsonBean;
import com.ai.addx.model.response.BaseResponse;
import java.util.List;

public class UserVipResponse extends BaseResponse {
    public DataBean data;

    /** The user's cloud plan; times in seconds. */
    public static class DataBean implements JsonBean {
        public boolean vip;
        public boolean tierReceive;
        public int tierId;
        public long endTime;
        public String currentTierName;
        public String tierName;
        /** 0 nothing to tell the user; otherwise which reminder to show */
        public int notifyType;
        public String popupMessage;
        public List<SubTier> subTierList;

        public static class SubTier implements JsonBean {
            public String tierName;
            public long tierStartTime;
            public long tierEndTime;
        }
    }

    public static class VipProduct implements JsonBean {
        public int productId;
    }
}
