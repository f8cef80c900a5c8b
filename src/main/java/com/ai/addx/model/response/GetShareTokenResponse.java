/*
 * Answer carrying a shareId and the time at which it expires.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;

public class GetShareTokenResponse extends BaseResponse {
    public DataBean data;

    public static class DataBean implements JsonBean {
        public String shareId;
        public long expireTime;
    }
}
