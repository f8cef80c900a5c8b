/*
 * Purchase history reply with two PayhistoryBean lists, current subscriptions and bought products;
 * either list is null when absent.
 */
package com.ai.addx.model;

import com.ai.addx.model.response.BaseResponse;
import java.util.List;

public class PayhistoryResponse extends BaseResponse {
    public DataBean data;

    public static class DataBean implements JsonBean {
        public List<PayhistoryBean> currentSubscriptionProductList;
        public List<PayhistoryBean> boughtProductList;
    }
}
