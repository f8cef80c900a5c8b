/*
 * Response listing zones: data wraps a DataBean whose list holds ZoneBean entries, with an
 * isCacheData flag alongside.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;
import com.ai.addx.model.ZoneBean;
import java.util.List;

public class ZoneGetResponse extends BaseResponse {
    public DataBean data;
    public boolean isCacheData;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements JsonBean {
        /**
         * Null until filled, so getList may return null.
         */
        public List<ZoneBean> list;

        public List<ZoneBean> getList() {
            return list;
        }
    }
}
