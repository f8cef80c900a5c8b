/*
 * Response body for a redeemed code. data holds a name, a nested Product with only a month, and
 * tierDescribeList entries, each with a title, describe text and url.
 */
package com.ai.addx.model;

import com.ai.addx.model.response.BaseResponse;
import java.util.List;

public class ExchangeCodeDetail extends BaseResponse {
    public DataBean data;

    /** What a redeemed code gave. */
    public static class DataBean implements JsonBean {
        public String name;
        public Product product;
        public List<TierTermListBean> tierDescribeList;

        public static class Product implements JsonBean {
            /**
             * month is a string, so any arithmetic on it needs parsing first.
             */
            public String month;
        }

        public static class TierTermListBean implements JsonBean {
            public String title;
            public String describe;
            public String url;
        }
    }
}
