/*
 * Response whose data holds a recommended product, a query id and a list of strings in
 * rotationChartList.
 */
package com.ai.addx.model.response.cloudsave;

import com.ai.addx.model.JsonBean;
import com.ai.addx.model.response.BaseResponse;
import java.util.ArrayList;

public class ShouldReminderResponse extends BaseResponse {
    public DataBean data;

    /** Whether and what to remind the user to buy. */
    public static class DataBean implements JsonBean {
        /**
         * Reuses UserVipResponse's VipProduct bean, so it carries the same productId.
         */
        public UserVipResponse.VipProduct recommendProduct;
        public String queryId;
        public ArrayList<String> rotationChartList;
    }
}
